/*
 * When the dialog is cancelled, stops the activity's load task with interruption, resets its info
 * views and fields, and removes dialog 3; with no load task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingOnCancel2 implements DialogInterface.OnCancelListener {

    final Audio77075 activity;

    CancelLoadingOnCancel2(Audio77075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio77075.updateInfoViews(activity);
            Audio77075.clearInfoFields(activity);
            activity.removeDialog(3);
        }
    }
}
