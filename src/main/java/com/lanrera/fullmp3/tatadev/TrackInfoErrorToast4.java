/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded; Toast needs a
 * thread with a Looper, such as the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    final com.lanrera.fullmp3.tatadev.Audio77164 activity;

    TrackInfoErrorToast4(Audio77164 a) {
        activity = a;
    }
}
