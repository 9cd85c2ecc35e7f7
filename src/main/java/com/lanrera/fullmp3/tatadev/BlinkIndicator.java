/*
 * Toggles the activity's current-time view between visible and invisible each time it runs,
 * keeping the phase in the activity's blinkVisible flag. It does not reschedule itself, so the
 * caller has to post it repeatedly to get a blink, and it does nothing while the view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkIndicator implements Runnable {
    final Audio77061 activity;

    BlinkIndicator(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
