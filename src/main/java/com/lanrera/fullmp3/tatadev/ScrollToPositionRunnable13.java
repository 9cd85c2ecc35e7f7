/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with x fixed at 0; the
 * value is read when the runnable runs, not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable13 implements Runnable {
    final Audio77070 activity;
    final ScrollView view;

    ScrollToPositionRunnable13(Audio77070 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
