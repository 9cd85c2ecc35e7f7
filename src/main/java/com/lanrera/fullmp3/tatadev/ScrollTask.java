/*
 * Scrolls the given ScrollView to the activity's scrollY, read when the task runs rather than when
 * it was created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {

    final Audio77178 activity;

    final ScrollView scrollView;

    ScrollTask(Audio77178 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollY);
    }
}
