/*
 * Toggles the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the time blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    
    final Audio77135 activity;
    
    BlinkRunnable5(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so true shows the view and the next run
            // hides it. A null view leaves the flag unchanged.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
