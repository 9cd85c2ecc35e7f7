/*
 * Scrolls the given ScrollView to x 0 and Audio77176's trackInfoScrollY, reading that field when
 * run rather than when built, so the latest saved offset is used.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToLyricsTask2 implements Runnable {
    final Audio77176 activity;
    final ScrollView scrollView;

    ScrollToLyricsTask2(final Audio77176 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
