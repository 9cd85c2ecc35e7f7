/*
 * On dialog cancel, cancels the stored track info task with interruption, resets and clears the
 * activity's track info, and removes dialog 3; with no stored task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnCancel4 implements DialogInterface.OnCancelListener {
    final Audio77060 activity;

    CancelTaskOnCancel4(final Audio77060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (activity.trackInfoAsyncTask != null) {
            activity.trackInfoAsyncTask.cancel(true);
            activity.resetTrackInfoState();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }
}
