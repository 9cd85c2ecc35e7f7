package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable27 implements Runnable {
    final Audio77071 activity;

    BlinkRunnable27(Audio77071 activity) {
        this.activity = activity;
    }

    /**
     * One blink step per call. blinkVisible holds the phase: true shows the time view, and each call
     * flips it. Nothing here reposts the runnable.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = (!activity.blinkVisible);
        }
    }
}
