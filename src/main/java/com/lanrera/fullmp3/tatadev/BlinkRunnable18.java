package com.lanrera.fullmp3.tatadev;

/**
 * Each run flips elapsedTimeView's visibility, so posting it repeatedly makes the time blink.
 */
final class BlinkRunnable18
implements Runnable {
    final Audio77182 activity;

    BlinkRunnable18(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean toggle = false;
        if(this.activity.elapsedTimeView != null) {
            if(this.activity.dirty) {
                this.activity.elapsedTimeView.setVisibility(0);
            }
            else {
                // 4 is View.INVISIBLE, which hides the text but keeps its layout space.
                this.activity.elapsedTimeView.setVisibility(4);
            }

            if(!this.activity.dirty) {
                toggle = true;
            }

            this.activity.dirty = toggle;
        }
    }
}
