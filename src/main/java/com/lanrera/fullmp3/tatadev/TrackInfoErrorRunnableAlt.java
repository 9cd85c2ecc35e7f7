/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast, duration 1, which is
 * LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio77095 activity;

    TrackInfoErrorRunnableAlt(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
