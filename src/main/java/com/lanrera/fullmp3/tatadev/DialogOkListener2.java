/*
 * Clears showingTrackInfo when a dialog button is pressed, the same reset the cancel listener
 * performs.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    
    final Audio77132 activity;
    
    DialogOkListener2(Audio77132 context) {
        this.activity = context;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
