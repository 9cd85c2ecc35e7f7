/*
 * Moves the scroll view to the Audio77076 scrollY at x 0; the offset is read when the runnable
 * executes, not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionAlt implements Runnable {

    final Audio77076 activity;
    final ScrollView scrollView;

    ScrollToPositionAlt(Audio77076 activity, ScrollView scrollView) {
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
