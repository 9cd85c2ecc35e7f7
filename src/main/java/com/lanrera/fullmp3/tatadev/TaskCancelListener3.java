package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio77131 activity;

    TaskCancelListener3(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no running task this does nothing. Otherwise the task is cancelled with
        // interruption, and the progress UI and partial track info are cleared.
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            Audio77131.hideProgressIndicator(this.activity);
            Audio77131.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
