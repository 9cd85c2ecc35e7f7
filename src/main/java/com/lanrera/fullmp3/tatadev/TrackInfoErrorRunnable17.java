package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable17 implements Runnable {
    final Audio77086 activity;

    TrackInfoErrorRunnable17(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration is Toast.LENGTH_LONG. Dialog 3 is removed first, so the message does not sit
        // behind it.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
