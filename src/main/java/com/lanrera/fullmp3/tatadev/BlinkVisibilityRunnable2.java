/*
 * Toggles a view between visible and invisible on each run, flipping the activity's blinkVisible
 * flag so the next run shows the other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkVisibilityRunnable2 implements Runnable {

    BlinkVisibilityRunnable2(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible)
                activity.blinkView.setVisibility(View.VISIBLE);
            else
                activity.blinkView.setVisibility(View.INVISIBLE);
            // Flipped after the visibility is applied, so the flag holds the state the next run
            // will set.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    final Audio77180 activity;

}
