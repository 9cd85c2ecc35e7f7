package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast, since the duration is Toast.LENGTH_LONG.
 */
final class UnableToLoadInfoRunnable implements Runnable {
    final Audio77090 audio;

    UnableToLoadInfoRunnable(Audio77090 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
