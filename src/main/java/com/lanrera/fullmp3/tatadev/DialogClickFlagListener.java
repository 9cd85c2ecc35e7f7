/*
 * Clears the player's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * was.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
    final Audio77102 player;

    DialogClickFlagListener(Audio77102 audio) {
        this.player = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.player.showingTrackInfo = false;
    }
}
