/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, with x fixed at 0; the field is
 * read at run time, not at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTaskTwo implements Runnable {
    final Audio77159 activity;
    final ScrollView view;

    ScrollToPositionTaskTwo(Audio77159 audio77159, ScrollView scrollView) {
        this.activity = audio77159;
        this.view = scrollView;
    }

    @Override
    public void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
