/*
 * When the dialog is cancelled, cancels the player's running task with interruption allowed. It
 * then clears the task, the info item and the track info, and removes dialog 3. With no task
 * running it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio77100 player;

    CancelLoadTaskOnCancelListener(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.player.currentTask != null) {
            this.player.currentTask.cancel(true);
            Audio77100.clearCurrentTask(this.player);
            Audio77100.clearTrackInfoItem(this.player);
            Audio77100.clearTrackInfo(this.player);
            this.player.removeDialog(3);
        }
    }
}
