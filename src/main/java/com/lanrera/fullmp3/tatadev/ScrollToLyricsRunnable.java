/*
 * Scrolls the given ScrollView to x 0 and Audio77177's trackInfoScrollY, reading that field when
 * run rather than when built, so the latest saved offset is used.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToLyricsRunnable implements Runnable {

    final Audio77177 activity;

    final ScrollView scrollView;

    ScrollToLyricsRunnable(final Audio77177 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
