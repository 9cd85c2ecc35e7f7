package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a long toast (duration is Toast.LENGTH_LONG).
 */
final class TrackInfoErrorToast5 implements Runnable {

    final Audio77176 activity;

    TrackInfoErrorToast5(final Audio77176 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
