/*
 * Scrolls the given ScrollView to Audio77099's trackInfoScrollY as read at run time. The
 * horizontal offset is always 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {

    final Audio77099 player;

    final ScrollView scrollView;

    ScrollToOffsetRunnable(Audio77099 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
