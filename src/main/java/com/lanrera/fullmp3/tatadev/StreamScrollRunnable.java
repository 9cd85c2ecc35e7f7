/*
 * Scrolls the given view to the activity's saved trackInfoScrollY with x at 0, reading the offset
 * only when it runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class StreamScrollRunnable implements Runnable {
    
    final Audio77135 activity;
    final ScrollView scrollView;
    
    StreamScrollRunnable(Audio77135 context, ScrollView scrollView) {
        this.activity = context;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
