/*
 * When the dialog is cancelled, cancels the running track-info task with interruption, resets the
 * track-info fields, clears the task and removes dialog 3. If no task is set, cancelling does
 * nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class StreamTaskCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio77135 activity;
    
    StreamTaskCancelListener(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            Audio77135.resetTrackInfoFields(activity);
            Audio77135.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}
