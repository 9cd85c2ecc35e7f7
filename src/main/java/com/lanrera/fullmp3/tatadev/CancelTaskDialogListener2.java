/*
 * On dialog cancel, stops a running media load task with interruption, then resets the track-info
 * state, clears the loading state and removes dialog 3. With no task set, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {

    private final Audio77181 player;

    CancelTaskDialogListener2(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.mediaLoadTask != null) {
            player.mediaLoadTask.cancel(true);
            player.resetTrackInfoState();
            player.dismissLoadingState();
            player.removeDialog(3);
        }
    }
}
