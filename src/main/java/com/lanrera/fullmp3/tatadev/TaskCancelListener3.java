/*
 * On cancel of the dialog, cancels infoTask with interruption allowed, resets and clears the
 * track-info state, and removes dialog 3. With no task, nothing at all happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio77131 activity;

    TaskCancelListener3(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.resetTrackInfoState();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
