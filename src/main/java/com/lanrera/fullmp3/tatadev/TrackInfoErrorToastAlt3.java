/*
 * Closes dialog 3 on Audio77076 and shows unable_to_get_track_info in a toast of length 1, which
 * is Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorToastAlt3 implements Runnable {

    final Audio77076 activity;

    TrackInfoErrorToastAlt3(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
