package com.lanrera.fullmp3.tatadev;

final class AltBlinkRunnable implements Runnable {
    final Audio77132 activity;

    AltBlinkRunnable(Audio77132 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips currentTimeView between visible and invisible, using destroyed as the toggle.
     * Without a view nothing changes.
     */
    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.destroyed) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.destroyed = !this.activity.destroyed;
        }
    }
}
