/*
 * When the dialog is cancelled while a track info task exists, it cancels that task with
 * cancel(true), resets and clears the Audio77123 track info, and removes dialog 3. If
 * currentInfoTask is null, the cancel does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class CancelDialogListener implements DialogInterface.OnCancelListener
{

    CancelDialogListener(Audio77123 owner)
    {
        player = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (player.currentInfoTask != null)
        {
            player.currentInfoTask.cancel(true);
            player.resetTrackInfoState();
            player.clearTrackInfo();
            player.removeDialog(3);
        }
    }

    final Audio77123 player;
}
