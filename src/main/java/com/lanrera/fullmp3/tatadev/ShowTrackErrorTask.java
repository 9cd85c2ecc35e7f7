/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowTrackErrorTask implements Runnable {

    final Audio77178 activity;

    ShowTrackErrorTask(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
