/*
 * When run, closes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable15 implements Runnable {
    final Audio77071 activity;

    TrackInfoErrorRunnable15(Audio77071 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
