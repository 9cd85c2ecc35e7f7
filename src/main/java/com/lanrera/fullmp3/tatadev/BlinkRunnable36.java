package com.lanrera.fullmp3.tatadev;

/**
 * Each run toggles the time label. 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the
 * label's space so the layout does not shift.
 */
final class BlinkRunnable36 implements Runnable {
    final Audio77103 player;

    BlinkRunnable36(Audio77103 audio) {
        this.player = audio;
    }

    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.smallScreenMode) {
                int visibility = 0;
                this.player.currentTimeView.setVisibility(visibility);
            } else {
                int visibility = 4;
                this.player.currentTimeView.setVisibility(visibility);
            }
            // The flag flips after being applied, so the next run shows the opposite state.
            boolean visible = !this.player.smallScreenMode;
            this.player.smallScreenMode = visible;
        }
    }
}
