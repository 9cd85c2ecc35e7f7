/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, a value read when
 * the runnable runs rather than when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/**
 * Runnable that restores the scroll position.
 */
final class ScrollRunnable13 implements Runnable {
    final Audio77104 activity;
    final ScrollView scrollView;

    ScrollRunnable13(Audio77104 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
