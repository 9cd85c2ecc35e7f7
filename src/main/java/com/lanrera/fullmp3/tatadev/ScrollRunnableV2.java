/*
 * Scrolls the given ScrollView to x 0 and the activity's scrollPosition, which is read at run time
 * rather than at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnableV2 implements Runnable {
    final Audio77067 activity;

    final ScrollView scrollView;
    ScrollRunnableV2(Audio77067 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.scrollPosition);
    }
}
