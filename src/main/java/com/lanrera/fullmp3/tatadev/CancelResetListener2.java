/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelResetListener2 implements DialogInterface.OnCancelListener {

    private final Audio77181 player;

    CancelResetListener2(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}
