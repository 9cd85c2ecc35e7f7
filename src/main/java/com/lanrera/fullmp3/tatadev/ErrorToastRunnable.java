package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Shown when track info could not be fetched.
 */
final class ErrorToastRunnable implements Runnable {
    final Audio77129 audio;

    ErrorToastRunnable(Audio77129 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast; duration is Toast.LENGTH_LONG.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
