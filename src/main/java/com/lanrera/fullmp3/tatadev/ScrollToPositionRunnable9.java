/*
 * Scrolls the given ScrollView to the activity's scrollPosition, read when run executes rather
 * than at construction, with x fixed at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable {

    ScrollToPositionRunnable9(Audio77179 audio, ScrollView view) {
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollPosition);
    }

    final Audio77179 activity;
    final ScrollView scrollView;
}
