/*
 * Each run sets the Audio77116 blink view visible or invisible from blinkVisible and then inverts
 * the flag, so successive runs toggle it.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class VisibilityBlinkTaskAlt implements Runnable {
    final Audio77116 activity;

    VisibilityBlinkTaskAlt(Audio77116 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, so the view keeps its space and the layout stays still.
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }

            Audio77116 playerActivity = this.activity;
            playerActivity.blinkVisible = !playerActivity.blinkVisible;
        }

    }
}
