/*
 * Restores the track-info scroll position: when run, reads trackInfoScrollY from the Audio77180
 * activity and scrolls the view there with x at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10 implements Runnable {

    private final Audio77180 player;
    private final ScrollView scrollView;

    ScrollToPositionRunnable10(Audio77180 player, ScrollView view) {
        this.player = player;
        this.scrollView = view;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
