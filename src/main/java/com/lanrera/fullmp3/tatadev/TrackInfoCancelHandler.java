/*
 * When the attached dialog is cancelled while Audio77177 has a loadTask, calls cancel(true) on it,
 * resets the track-info state, clears the fields and closes dialog 3. Without a loadTask, the
 * cancel does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TrackInfoCancelHandler implements DialogInterface.OnCancelListener {

    final Audio77177 activity;

    TrackInfoCancelHandler(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {

        if (activity.loadTask != null) {

            activity.loadTask.cancel(true);

            activity.resetTrackInfoState();
            activity.clearTrackInfo();

            activity.removeDialog(3);
        }
    }
}
