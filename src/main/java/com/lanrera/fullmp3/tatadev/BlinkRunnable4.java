package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio77131 activity;

    BlinkRunnable4(Audio77131 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips currentTimeView between visible and invisible, using blinkVisible as the toggle.
     * Without a view nothing changes.
     */
    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
