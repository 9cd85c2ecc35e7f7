/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, marking the info dialog
 * as no longer shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class SecondDialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio77103 player;

    SecondDialogCancelFlagListener(Audio77103 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
