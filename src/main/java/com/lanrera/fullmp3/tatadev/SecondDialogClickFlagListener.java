/*
 * Clears the player's showingTrackInfo flag on any button click of the dialog, whatever its which
 * value.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class SecondDialogClickFlagListener implements DialogInterface.OnClickListener {
    final Audio77103 player;

    SecondDialogClickFlagListener(Audio77103 audio) {
        this.player = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.showingTrackInfo = false;
    }
}
