/*
 * Runnable that scrolls the given ScrollView to the left edge at trackInfoScrollY, read when it
 * runs rather than when it was created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77151ScrollToPosition implements Runnable {
    final Audio77151 player;
    final ScrollView scrollView;

    Audio77151ScrollToPosition(Audio77151 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
