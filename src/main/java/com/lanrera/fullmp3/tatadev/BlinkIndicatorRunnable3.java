package com.lanrera.fullmp3.tatadev;

import android.view.View;

// Toggles the current-time view on each run so that it blinks.
final class BlinkIndicatorRunnable3 implements Runnable {

    final Audio77100 player;

    BlinkIndicatorRunnable3(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.timeCurrentView != null) {
            // blinkVisible is the blink phase: true shows the view, and then it flips.
            // Nothing here reposts this runnable.
            if (this.player.blinkVisible) {
                this.player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
