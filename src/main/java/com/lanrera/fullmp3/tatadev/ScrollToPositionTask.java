/*
 * Scrolls the given ScrollView to the activity's scrollY with x at 0; scrollY is read when it
 * runs, not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio77114 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio77114 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollY);
    }
}
