/*
 * Clears the player's showingTrackInfo flag when the dialog is cancelled, so the info dialog no
 * longer counts as open.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio77102 player;

    DialogCancelFlagListener(Audio77102 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
