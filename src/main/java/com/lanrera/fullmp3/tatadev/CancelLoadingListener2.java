/*
 * When a track info task exists, cancelling this dialog cancels the task, refreshes and resets the
 * info state and removes dialog 3; otherwise it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingListener2
        implements DialogInterface.OnCancelListener {

    final Audio77087 activity;

    CancelLoadingListener2(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio77087.updateInfoDisplay(activity);
            Audio77087.resetInfoState(activity);
            activity.removeDialog(3);
        }
    }
}
