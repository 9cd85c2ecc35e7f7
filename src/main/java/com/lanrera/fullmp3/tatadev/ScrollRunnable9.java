/*
 * Scrolls the given ScrollView to horizontal 0 and to the vertical offset in
 * activity.trackInfoScrollY, read at the time it runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable9 implements Runnable {
    final ScrollView scrollView;
    final Audio77071 activity;

    ScrollRunnable9(Audio77071 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
