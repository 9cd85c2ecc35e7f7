/*
 * Toggles the current-time view between visible (0) and invisible (4) on each run, flipping
 * blinkOn so that successive runs alternate.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable8 implements Runnable {
    final PlayerActivity player;    
    
    BlinkRunnable8(PlayerActivity activity) {        
        player = activity;
    }    
    
    @Override
    public final void run() {
        boolean flag = false;
        // With no view, blinkOn keeps its value.
        if (player.timeCurrentView != null) {
            if (player.blinkOn) {
                player.timeCurrentView.setVisibility(0);
            } else {
                player.timeCurrentView.setVisibility(4);
            }
            if (!player.blinkOn) {
                flag = true;
            }
            player.blinkOn = flag;
        }
    }
}
