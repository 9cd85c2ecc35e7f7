/*
 * Scrolls the given ScrollView to the player's saved vertical offset, with x kept at 0. scrollY is
 * read when the runnable runs, not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    
    @Override
    public final void run() {
        
        /*
         * scroll to last position
         */
        
        scrollView.scrollTo(0, player.scrollY);
        
    }
    
    /*
     * cache references
     */
    
    ScrollToRunnable(Audio77161 n, ScrollView sv) {
        
        super();
        player = n;
        scrollView = sv;
        
    }
    
    final Audio77161 player;
    
    final ScrollView scrollView;
    
}
