/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading the offset when it
 * runs rather than when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToOffset implements Runnable {
    final Audio77060 activity;
    final ScrollView scrollView;

    ScrollToOffset(final Audio77060 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
