package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Runnable that shows an error toast on the UI thread.
 */
final class TrackInfoErrorToast9 implements Runnable {
    final Audio77104 activity;

    TrackInfoErrorToast9(Audio77104 activity) {
        this.activity = activity;
    }

    /**
     * Removes loading dialog 3 and shows a long toast. The track info dialog is not opened.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
