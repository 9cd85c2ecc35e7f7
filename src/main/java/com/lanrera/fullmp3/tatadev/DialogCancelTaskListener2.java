/*
 * On cancel it acts only when infoLoadTask is set: it cancels the task with true, updates the
 * track-info view, clears the info and removes dialog 3, in that order.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio77071 activity;

    DialogCancelTaskListener2(Audio77071 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.updateTrackInfoView();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }
}
