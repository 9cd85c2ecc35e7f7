/*
 * Closes the getting-track-info dialog and tells the user in a toast that the track info could not
 * be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class SecondTrackInfoErrorRunnable implements Runnable {
    final Audio77103 player;

    SecondTrackInfoErrorRunnable(Audio77103 audio) {
        this.player = audio;
    }

    public final void run() {
        Audio77103 audio = this.player;
        // The player activity also serves as the toast's context.
        audio.removeDialog(Audio77103.DIALOG_GETTING_TRACK_INFO_ID);
        // Removes dialog 3 first; the duration is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
