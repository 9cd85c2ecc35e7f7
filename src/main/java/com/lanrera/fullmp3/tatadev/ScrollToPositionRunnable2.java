/*
 * Scrolls the given view to the activity's trackInfoScrollY with x fixed at 0. The offset is read
 * when the runnable runs, not when it is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    
    final Audio77132 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable2(Audio77132 context, ScrollView scrollView) {
        this.activity = context;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
