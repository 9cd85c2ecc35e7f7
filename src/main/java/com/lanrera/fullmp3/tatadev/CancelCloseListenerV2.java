/*
 * Clears showingTrackInfo on the Audio77123 player when its dialog is cancelled rather than closed
 * with a button.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class CancelCloseListenerV2 implements DialogInterface.OnCancelListener
{

    CancelCloseListenerV2(Audio77123 owner)
    {
        player = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        player.showingTrackInfo = false;
    }

    final Audio77123 player;
}
