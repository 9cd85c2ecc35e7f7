/*
 * Cancels the player's pending track-info task when its progress dialog is dismissed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio77170 player;

    CancelTaskOnCancelAlt(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no pending task, cancelling the dialog does nothing. Otherwise the task is
        // interrupted, the stored item and task are cleared, and dialog 3 is removed.
        if (this.player.pendingTask != null) {
            this.player.pendingTask.cancel(true);
            Audio77170.clearTrackInfoItem(this.player);
            Audio77170.clearPendingTask(this.player);
            this.player.removeDialog(3);
        }
    }
}
