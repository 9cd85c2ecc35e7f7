package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run toggles the time label between View.VISIBLE and View.INVISIBLE, which keeps the
 * label's space so the layout does not shift.
 */
final class BlinkRunnable36 implements Runnable {
    final Audio77103 player;

    BlinkRunnable36(Audio77103 audio) {
        this.player = audio;
    }

    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkVisible) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after being applied, so the next run shows the opposite state.
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
