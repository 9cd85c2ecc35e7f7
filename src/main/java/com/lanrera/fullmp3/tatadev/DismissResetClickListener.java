/*
 * Clears showingTrackInfo on the Audio77181 activity whenever any button of its dialog is clicked,
 * regardless of which one.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissResetClickListener implements DialogInterface.OnClickListener {

    private final Audio77181 player;

    DismissResetClickListener(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
