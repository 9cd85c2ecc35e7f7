/*
 * When run, moves the scroll view to the left edge at the activity's saved trackInfoScrollY, read
 * at run time.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToOffsetAlt implements Runnable {
    final Audio77061 activity;
    final ScrollView scrollView;

    ScrollToOffsetAlt(final Audio77061 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
