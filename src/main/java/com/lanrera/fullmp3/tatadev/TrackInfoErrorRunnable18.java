/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string;
 * showingTrackInfo and the other info fields are left untouched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable18
        implements Runnable {

    final Audio77087 activity;

    TrackInfoErrorRunnable18(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        // show error message
        Toast.makeText(activity,
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
