/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; no fields
 * are changed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class StreamInfoErrorRunnable implements Runnable {
    
    final Audio77135 activity;
    
    StreamInfoErrorRunnable(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
