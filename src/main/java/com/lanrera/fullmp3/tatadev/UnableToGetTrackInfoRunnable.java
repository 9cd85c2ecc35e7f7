/*
 * Removes dialog 3 and shows a toast saying track info was unavailable. The duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {

    UnableToGetTrackInfoRunnable(Audio77179 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio77179 activity;
}
