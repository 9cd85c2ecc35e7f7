/*
 * When the loading dialog is cancelled and a pending task exists, it cancels that task with
 * cancel(true), resets the track-info state, dismisses loading and removes dialog 3. With no
 * pending task, cancelling does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Dialog cancel listener for loading dialog.
 */
final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio77104 activity;

    LoadCancelListener4(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            Audio77104.resetTrackInfoState(activity);
            Audio77104.dismissLoading(activity);
            activity.removeDialog(3);
        }
    }
}
