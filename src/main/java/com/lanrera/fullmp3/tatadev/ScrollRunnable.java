package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll position of the track info view.
 */
final class ScrollRunnable implements Runnable {
    
    final Audio77126 owner;
    final ScrollView scrollView;
    
    ScrollRunnable(Audio77126 owner, ScrollView scroll) {
        this.owner = owner;
        this.scrollView = scroll;
    }
    
    /**
     * Only the vertical offset is restored. Horizontal scroll is always set to zero.
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
