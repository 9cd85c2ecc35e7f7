package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable31
        implements Runnable {

    final Audio77087 activity;

    BlinkRunnable31(Audio77087 actv) {
        activity = actv;
    }

    @Override
    public final void run() {
        // blink
        if (activity.timeCurrentView != null) {
            // Visibility follows the flag and then the flag flips, so successive runs alternate.
            // INVISIBLE keeps the view's layout space. Nothing happens without timeCurrentView.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = (!activity.blinkVisible);
        }
    }
}
