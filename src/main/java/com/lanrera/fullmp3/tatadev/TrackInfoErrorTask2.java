/*
 * Closes dialog 3 and reports in a long toast that the track info could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    final Audio77147 audio;

    TrackInfoErrorTask2(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
