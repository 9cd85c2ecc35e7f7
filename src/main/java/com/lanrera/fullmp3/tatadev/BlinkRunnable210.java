/*
 * Makes the owning activity's currentTimeView blink, using autoplayPending as the blink phase.
 * Each run shows or hides the view according to that flag. A null view leaves both the view and
 * the flag unchanged.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable210 implements Runnable {
    final Audio77093 activity;

    BlinkRunnable210(Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.autoplayPending)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after it is applied, so repeated runs alternate between shown
            // and hidden.
            activity.autoplayPending = !activity.autoplayPending;
        }
    }
}
