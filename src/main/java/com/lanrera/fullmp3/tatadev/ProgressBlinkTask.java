/*
 * Each run shows or hides Audio77177's currentTimeView according to blinkVisible, then inverts
 * that flag, so repeated runs make the time text blink; nothing happens while the view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class ProgressBlinkTask implements Runnable {
    final Audio77177 activity;

    ProgressBlinkTask(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        boolean visible = false;

        if (activity.currentTimeView != null) {

            // The view is set from the flag's current value before the flag is inverted, so the
            // first run uses whatever blinkVisible already held.
            activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);

            // Toggle so the next run flips the visibility back.
            visible = !activity.blinkVisible;

            activity.blinkVisible = visible;
        }
    }
}
