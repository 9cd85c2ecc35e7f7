/*
 * When the dialog is cancelled, cancels the activity's pending task with interruption, runs
 * access$5100 and access$4400, and removes dialog 3. If no task is pending, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackInfoTaskOnCancel implements DialogInterface.OnCancelListener {
    final Audio77093 activity;

    CancelTrackInfoTaskOnCancel(final Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            Audio77093.access$5100(this.activity);
            Audio77093.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
