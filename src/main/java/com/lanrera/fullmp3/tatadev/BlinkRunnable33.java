/*
 * Makes the activity's time view blink: each run shows it (0, VISIBLE) when pendingStart is true
 * and hides it (4, INVISIBLE) otherwise, then flips pendingStart so the next run does the
 * opposite.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable33 implements Runnable {
    final Audio77095 activity;

    BlinkRunnable33(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean pendingStart = false;
        // While the view is null nothing happens, and pendingStart is not flipped.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.pendingStart) {
                this.activity.timeCurrentView.setVisibility(0);
            } else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            Audio77095 audio77093 = this.activity;
            if (!this.activity.pendingStart) {
                pendingStart = true;
            }
            audio77093.pendingStart = pendingStart;
        }
    }
}
