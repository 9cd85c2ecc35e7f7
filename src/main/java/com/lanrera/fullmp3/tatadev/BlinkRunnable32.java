/*
 * Makes the owning activity's currentTimeView blink, using blinkVisible as the phase. Each run
 * shows or hides the view according to that flag. A null view leaves both the view and the flag
 * unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable32 implements Runnable {
    final Audio77092 activity;

    BlinkRunnable32(Audio77092 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied, so repeated runs alternate between shown
            // and hidden.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
