/*
 * Each run applies the host's blinkVisible flag to the elapsed-time view and then flips the flag,
 * so successive runs alternate the view between visible and invisible. Nothing changes while that
 * view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Toggles the visibility of the elapsed time display so that it blinks.
 */
final class BlinkRunnable2 implements Runnable 
{
    final Audio77127 host;
    
    BlinkRunnable2(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        if (this.host.currentTimeView != null) {
            if (this.host.blinkVisible) {
                this.host.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.host.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            this.host.blinkVisible = !this.host.blinkVisible;
        }
    }
}
