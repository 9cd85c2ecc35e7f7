/*
 * Clears showingTrackInfo on the Audio77122 player when its dialog is cancelled rather than closed
 * with a button.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class CancelCloseListener implements DialogInterface.OnCancelListener
{

    CancelCloseListener(Audio77122 audio77122)
    {
        player = audio77122;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        player.showingTrackInfo = false;
    }

    final Audio77122 player;
}
