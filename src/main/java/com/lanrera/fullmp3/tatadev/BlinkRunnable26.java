/*
 * Toggles the activity's current-time view between visible and invisible. Each run applies the
 * current blinkVisible flag and then flips it, so the next run shows the opposite state.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable26 implements Runnable {
    final Audio77070 activity;

    BlinkRunnable26(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing happens, and the flag is not flipped either.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            Audio77070 target = this.activity;
            boolean visible;
            if (!this.activity.blinkVisible) {
                visible = true;
            } else {
                visible = false;
            }

            target.blinkVisible = visible;
        }
    }
}
