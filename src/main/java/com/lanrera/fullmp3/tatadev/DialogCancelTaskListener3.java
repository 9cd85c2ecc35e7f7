/*
 * On cancel of the dialog, stops a running trackInfoTask with interruption allowed, resets and
 * clears track info and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio77086 activity;

    DialogCancelTaskListener3(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens, not even the dialog removal.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.resetTrackInfoState();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
