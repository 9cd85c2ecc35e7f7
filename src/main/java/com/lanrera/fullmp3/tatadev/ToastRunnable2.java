/*
 * Removes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) saying that track info could
 * not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ToastRunnable2 implements Runnable {
    final Audio77101 activity;


    ToastRunnable2(Audio77101 audio) {
        activity = audio;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
