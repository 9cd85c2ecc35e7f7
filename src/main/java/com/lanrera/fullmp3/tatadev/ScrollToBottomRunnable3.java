/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when run
 * executes.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3 implements Runnable {
    final Audio77147 audio;
    final ScrollView scrollView;

    ScrollToBottomRunnable3(Audio77147 activity,
            ScrollView view) {
        audio = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
