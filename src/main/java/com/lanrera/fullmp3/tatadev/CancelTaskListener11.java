/*
 * When the track-info wait dialog is cancelled, cancels the running media load task with
 * interruption, clears the track-info state and removes the wait dialog. If there is no task, it
 * does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener11
implements DialogInterface.OnCancelListener {
    final Audio77182 activity;

    CancelTaskListener11(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.activity.mediaLoadTask != null) {
            this.activity.mediaLoadTask.cancel(true);
            this.activity.resetTrackInfoState();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(Audio77182.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
