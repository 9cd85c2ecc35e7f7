/*
 * A click on any dialog button, whatever its which value, just resets the host's showingTrackInfo
 * flag to false and changes nothing else.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * A dialog button click clears the visible-info flag.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener 
{
    final Audio77127 host;
    
    ClearFlagClickListener(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.host.showingTrackInfo = false;
    }
}
