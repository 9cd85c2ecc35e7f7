/*
 * Moves the given ScrollView to horizontal 0 and the vertical offset held in the owner's
 * trackInfoScrollY.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
    final Audio77130 audio;
    final ScrollView scroller;

    @Override
    public final void run() {
        this.scroller.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToBottomRunnable2(Audio77130 audio77130, ScrollView scrollView) {
        this.audio = audio77130;
        this.scroller = scrollView;
    }
}
