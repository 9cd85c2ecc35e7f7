/*
 * Closes dialog 3 and shows a long toast saying track info could not be read; as a Runnable it is
 * meant to be posted to the UI thread, where Toast can show.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    final Audio77168 audio;

    UnableToGetInfoRunnable(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3); // The progress dialog.
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
