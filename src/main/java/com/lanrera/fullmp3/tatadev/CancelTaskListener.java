/*
 * When the dialog is cancelled while a track info task exists, it cancels that task with
 * cancel(true), calls Audio77122.access$5100 and access$4400, and removes dialog 3. If
 * currentInfoTask is null, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    CancelTaskListener(Audio77122 audio77122)
    {
        player = audio77122;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if (player.currentInfoTask != null)
        {
            player.currentInfoTask.cancel(true);
            Audio77122.access$5100(player);
            Audio77122.access$4400(player);
            player.removeDialog(3);
        }
    }

    final Audio77122 player;
}
