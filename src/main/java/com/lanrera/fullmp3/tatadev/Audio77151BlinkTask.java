/*
 * Runnable that makes the Audio77151 current-time view blink. Each run applies the visibility held
 * in blinkVisible, then inverts the flag for the next run.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class Audio77151BlinkTask implements Runnable {
    final Audio77151 player;

    Audio77151BlinkTask(Audio77151 player) {
        this.player = player;
    }

    // Toggles the visibility of the current-time view on each run.
    @Override
    public void run() {
        // With no view, nothing changes and the flag keeps its value.
        if (this.player.timeCurrentView != null) {
            if (this.player.blinkVisible) {
                this.player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
