/*
 * Scrolls the given ScrollView to trackInfoScrollY, read from the activity at run time, keeping x
 * at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {

    private final Audio77181 player;
    private final ScrollView scrollView;

    ScrollToEndRunnable(Audio77181 player, ScrollView view) {
        this.player = player;
        this.scrollView = view;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
