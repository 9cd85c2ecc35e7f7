/*
 * Sets the ScrollView to the left edge at the activity's trackInfoScrollY, using whatever value
 * that field holds when run executes.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt3 implements Runnable {
    final ScrollView scrollView;
    final Audio77095 activity;

    ScrollToPositionRunnableAlt3(final Audio77095 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
