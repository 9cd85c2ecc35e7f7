package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Runnable that blinks the time display.
 */
final class BlinkRunnableLegacy implements Runnable {
    final Audio77106 activity;

    BlinkRunnableLegacy(Audio77106 activity) {
        this.activity = activity;
    }

    /**
     * blinkVisible is the blink flag: true shows the time view, false hides it, then it
     * flips. Nothing happens while the view is null.
     */
    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
