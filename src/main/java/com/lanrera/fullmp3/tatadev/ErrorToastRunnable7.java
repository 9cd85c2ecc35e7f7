/*
 * Removes the activity's dialog with id 3 and then shows a long toast saying that track info could
 * not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable7 implements Runnable {
    final Audio77092 activity;

    ErrorToastRunnable7(Audio77092 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
