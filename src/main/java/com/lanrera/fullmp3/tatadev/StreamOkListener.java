/*
 * Clears showingTrackInfo when a button on the track-info dialog is pressed, the same reset as on
 * cancel.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class StreamOkListener implements DialogInterface.OnClickListener {
    
    final Audio77135 activity;
    
    StreamOkListener(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
