/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message. Both are UI
 * calls, so this runnable belongs on the UI thread.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowErrorRunnable implements Runnable {
    final Audio77131 activity;

    ShowErrorRunnable(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
