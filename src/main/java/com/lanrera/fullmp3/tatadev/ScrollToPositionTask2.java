/*
 * Scrolls the given ScrollView to the activity's scrollY with x at 0, reading scrollY when it runs
 * rather than when it was created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio77116 activity;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio77116 audio77116, ScrollView scrollView) {
        this.activity = audio77116;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.scrollY);
    }
}
