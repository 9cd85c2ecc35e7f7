/*
 * Removes dialog 3 and shows a toast saying track info was unavailable. The literal 1 is
 * Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetRemoteTrackInfoRunnable implements Runnable {

    UnableToGetRemoteTrackInfoRunnable(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio77180 activity;
}
