/*
 * Cancels the track-info lookup when the user dismisses its progress dialog.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener {
    final Audio77169 player;

    CancelTaskOnCancel2(Audio77169 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Runs only if a lookup task exists; it interrupts the task, clears the pending track-info
        // state and removes dialog 3 so it is built again next time.
        if (this.player.mediaTask != null) {
            this.player.mediaTask.cancel(true);
            this.player.resetTrackInfoState();
            this.player.clearTrackInfo();
            this.player.removeDialog(3);
        }
    }
}
