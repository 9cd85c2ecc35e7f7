/*
 * Toggles blinkView between visible and invisible on each run, and does nothing while the view is
 * null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable172 implements Runnable {

    final Audio77172 activity;

    BlinkRunnable172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void run() {

        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied. A true flag shows the view on this run, and
            // the next run hides it.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
