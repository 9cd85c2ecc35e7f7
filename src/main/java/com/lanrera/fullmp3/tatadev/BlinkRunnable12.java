/*
 * Each run applies the player's blinkVisible value to the blink view and then flips it, so
 * successive runs alternate between visible and invisible; with no blink view a run does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    
    @Override
    public final void run() {
        
        // With a null view the flag is not flipped, so the phase picks up where it stopped once a
        // view is set again.
        if(player.blinkView != null) {
            
            /*
             * draw to blink animation view
             */
            
            if(player.blinkVisible) {
                
                player.blinkView.setVisibility(View.VISIBLE);
                
            } else {
                
                player.blinkView.setVisibility(View.INVISIBLE);
                
            }
            
            /*
             * reverse visible status
             */
            
            player.blinkVisible = !player.blinkVisible;
            
        }
        
    }
    
    BlinkRunnable12(Audio77161 n) {
        
        super();
        player = n;
        
    }
    
    final Audio77161 player;
    
}
