/*
 * On dialog cancel, cancels the Audio77099 pending task with interruption allowed. It then
 * refreshes and clears the track info and removes dialog 3. Nothing happens when no task is
 * pending.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio77099 player;

    CancelTaskOnCancelListener(Audio77099 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.player.pendingTask != null) {
            this.player.pendingTask.cancel(true);
            this.player.refreshTrackInfoView();
            this.player.clearTrackInfo();
            this.player.removeDialog(3);
        }
    }
}
