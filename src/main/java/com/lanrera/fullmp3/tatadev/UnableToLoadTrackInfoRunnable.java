/*
 * Removes dialog 3 and shows the unable_to_get_track_info toast; the duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToLoadTrackInfoRunnable implements Runnable {
    final Audio77091 audio;

    UnableToLoadTrackInfoRunnable(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
