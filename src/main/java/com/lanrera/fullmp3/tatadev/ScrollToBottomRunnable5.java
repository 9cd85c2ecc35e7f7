package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToBottomRunnable5 implements Runnable {
    final Audio77086 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable5(Audio77086 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Scrolls to the saved trackInfoScrollY, not the bottom; x stays 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
