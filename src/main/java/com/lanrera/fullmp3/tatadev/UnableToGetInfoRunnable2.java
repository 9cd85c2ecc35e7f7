/*
 * Drops dialog 3 and shows a long toast saying track info could not be fetched. Toast.makeText
 * needs a thread with a Looper, such as the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    final Audio77070 activity;

    UnableToGetInfoRunnable2(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
