/*
 * Runnable that scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read
 * at run time rather than at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask7
        implements Runnable {

    final Audio77087 activity;
    final ScrollView scrollView;

    ScrollToPositionTask7(Audio77087 a, ScrollView sv) {
        activity = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
