/*
 * Removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
    final Audio77116 activity;

    TrackInfoErrorNotifier(Audio77116 audio77116) {
        this.activity = audio77116;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
