/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the activity stops treating
 * it as open.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class StreamCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio77135 activity;
    
    StreamCancelListener(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
