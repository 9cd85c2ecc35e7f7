/*
 * Runnable that scrolls the given ScrollView to x 0 and the Audio77088 activity's
 * trackInfoScrollY, read when it runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt3
        implements Runnable {

    final Audio77088 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt3(Audio77088 a, ScrollView sv) {
        activity = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
