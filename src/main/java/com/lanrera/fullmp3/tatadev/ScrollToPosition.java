/*
 * Scrolls the given view to x 0 and the activity's scrollY, reading the value when run rather than
 * when built, so the latest saved offset is used.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {

    final Audio77075 activity;
    final ScrollView scrollView;

    ScrollToPosition(Audio77075 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        ScrollView infoView = scrollView;
        int scrollY = activity.scrollY;
        infoView.scrollTo(0, scrollY);
    }
}
