/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
    final Audio77130 audio;

    ErrorToastRunnable2(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
