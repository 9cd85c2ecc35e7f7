/*
 * Gives the blink view of Audio77073 a visible or invisible state on each run, alternating between
 * the two, and is skipped entirely while the view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkVisibilityTaskAlt implements Runnable {
    final Audio77073 activity;

    BlinkVisibilityTaskAlt(final Audio77073 a) {
        this.activity = a;
    }

    public void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so two runs in a row always leave the view
            // in opposite states.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
