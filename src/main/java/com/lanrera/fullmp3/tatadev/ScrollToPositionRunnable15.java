/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The value is read when
 * run, not when the runnable is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable15 implements Runnable {
    final ScrollView scrollView;
    final Audio77093 activity;

    ScrollToPositionRunnable15(final Audio77093 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
