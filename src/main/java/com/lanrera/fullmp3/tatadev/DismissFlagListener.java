package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Clears the visible-info flag when the dialog is cancelled.
 */
final class DismissFlagListener implements DialogInterface.OnCancelListener 
{
    final Audio77127 host;
    
    DismissFlagListener(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // A back press or an outside touch cancels without a button click, so the flag is cleared
        // here too.
        this.host.showingTrackInfo = false;
    }
}
