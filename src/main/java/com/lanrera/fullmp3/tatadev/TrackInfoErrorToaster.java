/*
 * Removes dialog 3 and shows a long toast reporting that track info could not be fetched; it needs
 * a Looper thread, such as the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToaster implements Runnable {
    private final Audio77174 audio;

    TrackInfoErrorToaster(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
