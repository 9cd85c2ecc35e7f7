package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable31
        implements Runnable {

    final Audio77088 activity;

    BlinkRunnable31(Audio77088 actv) {
        activity = actv;
    }

    @Override
    public final void run() {
        // blink
        if (activity.blinkView != null) {
            // Visibility follows the flag and then the flag flips, so successive runs alternate.
            // INVISIBLE keeps the view's layout space. Nothing happens without blinkView.
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = (!activity.blinkVisible);
        }
    }
}
