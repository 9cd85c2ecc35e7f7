/*
 * Makes the elapsed-time view blink by flipping it between visible and invisible, one flip per
 * run. blinkVisible holds the state between runs. Nothing here reposts the runnable, so steady
 * blinking depends on a caller running it repeatedly.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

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
            if(this.activity.blinkVisible) {
                this.activity.elapsedTimeView.setVisibility(View.VISIBLE);
            }
            else {
                // View.INVISIBLE hides the text but keeps its layout space.
                this.activity.elapsedTimeView.setVisibility(View.INVISIBLE);
            }

            // toggle ends up as the negation of blinkVisible: after showing the view, the next run
            // hides it, and the reverse.
            if(!this.activity.blinkVisible) {
                toggle = true;
            }

            this.activity.blinkVisible = toggle;
        }
    }
}
