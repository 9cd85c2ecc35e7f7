/*
 * Scrolls the given view to x 0 and the vertical offset stored in the activity's trackInfoScrollY,
 * read at run time rather than at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToEndRunnable2
implements Runnable {
    final Audio77182 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable2(Audio77182 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
