/*
 * Cancelling the attached dialog cancels the Audio77180 media load task with interruption, then
 * resets track info, drops the loading state and removes dialog 3. A null task leaves everything
 * unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener10 implements DialogInterface.OnCancelListener {

    private final Audio77180 player;

    CancelTaskListener10(Audio77180 player) {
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
