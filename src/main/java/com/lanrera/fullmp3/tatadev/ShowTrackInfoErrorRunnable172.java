/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Toast needs
 * a Looper thread, so this runs on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable172 implements Runnable {

    final Audio77172 activity;

    ShowTrackInfoErrorRunnable172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
