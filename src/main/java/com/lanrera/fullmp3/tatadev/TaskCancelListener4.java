/*
 * On dialog cancel, if a track-info task is set, it cancels the task with interruption, resets the
 * track-info state, clears the info and removes dialog 3; otherwise it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener4 implements DialogInterface.OnCancelListener {
    
    final Audio77132 activity;
    
    TaskCancelListener4(Audio77132 context) {
        this.activity = context;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.resetTrackInfoState();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }
}
