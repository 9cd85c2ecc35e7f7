package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final Audio77158 activity;
    final ScrollView view;

    ScrollToPositionTask4(Audio77158 audio77158, ScrollView scrollView) {
        this.activity = audio77158;
        this.view = scrollView;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY. Horizontal scroll is always reset to 0.
     */
    @Override
    public void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
