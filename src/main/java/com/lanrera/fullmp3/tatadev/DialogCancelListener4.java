/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats it as showing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    
    final Audio77132 activity;
    
    DialogCancelListener4(Audio77132 context) {
        this.activity = context;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
