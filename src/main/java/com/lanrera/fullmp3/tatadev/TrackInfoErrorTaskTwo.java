/*
 * Removes dialog 3 from Audio77159 and shows unable_to_get_track_info as a toast; the literal 1
 * equals Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorTaskTwo implements Runnable {
    final Audio77159 activity;

    TrackInfoErrorTaskTwo(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
