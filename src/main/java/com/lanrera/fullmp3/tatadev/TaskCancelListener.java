/*
 * When the dialog is cancelled, stops the activity's task with interruption allowed, refreshes the
 * buttons, and closes the progress indicator and dialog 3. With no task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio77114 activity;

    TaskCancelListener(Audio77114 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.task != null) {
            this.activity.task.cancel(true);
            Audio77114.updateButtons(activity);
            Audio77114.dismissProgress(activity);
            this.activity.removeDialog(3);
        }

    }
}
