/*
 * Scrolls the given ScrollView vertically to the scrollPosition of Audio77073, reading that value
 * at run time so later changes before the post runs are honoured.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt2 implements Runnable {
    final Audio77073 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt2(final Audio77073 a, final ScrollView s) {
        this.activity = a;
        this.scrollView = s;
    }

    public void run() {
        this.scrollView.scrollTo(0, this.activity.scrollPosition);
    }
}
