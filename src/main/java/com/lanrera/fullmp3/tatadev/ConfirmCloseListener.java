/*
 * Clears showingTrackInfo on Audio77122 whenever a dialog button is clicked. The button index is
 * not read, so every button has the same effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class ConfirmCloseListener implements android.content.DialogInterface.OnClickListener
{

    ConfirmCloseListener(Audio77122 audio77122)
    {
        player = audio77122;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio77122 player;
}
