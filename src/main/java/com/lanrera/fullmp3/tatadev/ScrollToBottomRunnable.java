/*
 * Scrolls the given ScrollView to x 0 and the owner's saved trackInfoScrollY offset when run.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Audio77129 audio;
    final ScrollView scroller;

    ScrollToBottomRunnable(Audio77129 owner, ScrollView scrollView) {
        audio = owner;
        scroller = scrollView;
    }

    @Override
    public final void run() {
        this.scroller.scrollTo(0, audio.trackInfoScrollY);
    }
}
