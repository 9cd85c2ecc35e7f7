/*
 * Removes dialog 3 from the Audio77158 activity and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorTask3 implements Runnable {
    final Audio77158 activity;

    TrackInfoErrorTask3(Audio77158 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        // Toast needs a thread with a Looper, so this is meant to run on the UI thread.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
