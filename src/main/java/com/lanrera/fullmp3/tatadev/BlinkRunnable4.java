package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable4 implements Runnable {
    final Audio77131 activity;

    BlinkRunnable4(Audio77131 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips currentTimeView between visible and invisible, using destroyed as the toggle.
     * Without a view nothing changes.
     */
    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.tracksReady) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.tracksReady = !this.activity.tracksReady;
        }
    }
}
