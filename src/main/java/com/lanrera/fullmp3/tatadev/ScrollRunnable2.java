/*
 * Scrolls the given ScrollView to x 0 and the y offset in trackInfoScrollY. The field is read when
 * run, not when constructed, so later changes to it are picked up.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio77131 activity;
    final ScrollView scrollView;

    ScrollRunnable2(Audio77131 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
