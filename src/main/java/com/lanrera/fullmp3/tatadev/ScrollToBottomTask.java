/*
 * Scrolls the given ScrollView to x 0 and Audio77146.scrollPosition, read at the time run
 * executes.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomTask implements Runnable {
    final Audio77146 audio;
    final ScrollView scrollView;

    ScrollToBottomTask(Audio77146 activity,
            ScrollView view) {
        audio = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
