/*
 * Toggles the activity's current-time view between visible and invisible on each run. The shared
 * blinkState flag picks the visibility to apply and is then inverted.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Runnable that blinks the time display.
 */
final class BlinkRunnable37 implements Runnable {
    final Audio77104 activity;

    BlinkRunnable37(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkState) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only after it has been applied, so the next run shows the opposite
            // state. While the view is null the flag stays as it is.
            activity.blinkState = !activity.blinkState;
        }
    }
}
