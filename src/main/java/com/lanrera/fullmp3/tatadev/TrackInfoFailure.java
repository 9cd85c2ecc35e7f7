/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; the dialog
 * and toast calls must run on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoFailure implements Runnable {
    final Audio77060 activity;

    TrackInfoFailure(final Audio77060 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
