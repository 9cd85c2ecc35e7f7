/*
 * Scrolls the given ScrollView to Audio77100's trackInfoScrollY, read when run() executes, not
 * when the runnable is built. The horizontal offset is always 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToOffsetFromPlayerRunnable implements Runnable {

    final Audio77100 player;

    final ScrollView scrollView;

    ScrollToOffsetFromPlayerRunnable(Audio77100 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
