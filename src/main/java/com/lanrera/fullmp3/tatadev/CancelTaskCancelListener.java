/*
 * When its dialog is cancelled, cancels the running cache task with interruption, clears pending
 * and info state and removes dialog 3. Nothing happens if no task is set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements
        DialogInterface.OnCancelListener {

    CancelTaskCancelListener(Audio77179 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.cacheTask != null) {
            activity.cacheTask.cancel(true);
            Audio77179.clearPendingInfo(activity);
            Audio77179.resetInfoState(activity);
            activity.removeDialog(3);
        }
    }

    final Audio77179 activity;
}
