/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable21 implements Runnable {
    final Audio77102 player;

    TrackInfoErrorRunnable21(Audio77102 audio) {
        this.player = audio;
    }

    public final void run() {
        Audio77102 audio = this.player;
        audio.removeDialog(3);
        // A duration of 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
