/*
 * When the attached dialog is cancelled while Audio77176 has an infoTask, calls cancel(true) on
 * it, nulls both trackInfoItem and infoTask, and closes dialog 3. Without an infoTask, the cancel
 * does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio77176 activity;

    TrackInfoCancelListener3(final Audio77176 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {

        if (activity.infoTask != null) {

            activity.infoTask.cancel(true);

            activity.trackInfoItem = null;
            activity.infoTask = null;

            activity.removeDialog(3);
        }
    }
}
