/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with x fixed at 0; the field is
 * read when run, not when constructed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final Audio77158 activity;
    final ScrollView view;

    ScrollToPositionTask4(Audio77158 activity, ScrollView scrollView) {
        this.activity = activity;
        this.view = scrollView;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
