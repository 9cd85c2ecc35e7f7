/*
 * Removes dialog 3 and shows a long toast that the track info could not be fetched; post it to the
 * UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoFailureAlt implements Runnable {
    final Audio77061 activity;

    TrackInfoFailureAlt(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
