package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
    final Audio77170 player;

    BlinkRunnable15(Audio77170 audio) {
        this.player = audio;
    }

    // Toggles the elapsed-time label so that it blinks.
    @Override
    public final void run() {
        // Does nothing until the label exists.
        if (this.player.timeCurrent != null) {
            if (this.player.blinkVisible) {
                this.player.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                // View.INVISIBLE rather than GONE keeps the label's space, so the layout does not
                // shift on each toggle.
                this.player.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
