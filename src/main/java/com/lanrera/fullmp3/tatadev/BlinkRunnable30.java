/*
 * Each run shows or hides the Audio77085 time view, so repeated runs make it blink.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable30 implements Runnable {
    final Audio77085 activity;

    BlinkRunnable30(Audio77085 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.debugFlag) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; debugFlag true means show next, and
                // it flips only when a time view exists.
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.debugFlag = !this.activity.debugFlag;
        }
    }
}
