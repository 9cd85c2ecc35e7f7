/*
 * Scrolls the given ScrollView to x 0 and the trackInfoScrollY offset stored in the activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {

    ScrollToPositionRunnable5(Audio77164 a, ScrollView scrollView) {
        activity = a;
        sv = scrollView;
    }

    @Override
    public final void run() {
        sv.scrollTo(0, activity.trackInfoScrollY);
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
    final ScrollView sv;
}
