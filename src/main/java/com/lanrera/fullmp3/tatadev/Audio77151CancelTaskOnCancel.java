/*
 * Cancel listener that stops a pending infoTask with interruption, resets and clears the
 * track-info state, and removes dialog 3; when infoTask is null it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77151CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio77151 player;

    Audio77151CancelTaskOnCancel(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.resetTrackInfoState();
            this.player.clearTrackInfo();
            this.player.removeDialog(3);
        }
    }
}
