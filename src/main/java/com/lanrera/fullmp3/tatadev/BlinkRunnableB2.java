package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnableB2 implements Runnable {
    final Audio77086 activity;

    BlinkRunnableB2(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each run flips the time view between View.VISIBLE and View.INVISIBLE. blinkVisible holds the
        // next state, with true meaning show.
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
