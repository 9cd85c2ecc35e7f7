/*
 * Clears the player's showing-track-info flag when a dialog button is pressed, matching the cancel
 * path.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnClick2 implements DialogInterface.OnClickListener {
    final Audio77169 player;

    ClearFlagOnClick2(Audio77169 audio) {
        this.player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The value of which is ignored, so every button has the same effect.
        this.player.showingTrackInfo = false;
    }
}
