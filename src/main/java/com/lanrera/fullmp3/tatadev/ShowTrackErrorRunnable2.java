/*
 * Closes the getting-track-info dialog and shows a long toast saying the track info could not be
 * fetched. It changes no track-info fields.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowTrackErrorRunnable2
implements Runnable {
    final Audio77182 activity;

    ShowTrackErrorRunnable2(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio77182.DIALOG_GETTING_TRACK_INFO);
        // Duration is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
