package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
    final Audio77132 activity;

    AltBlinkRunnable(Audio77132 activity) {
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
