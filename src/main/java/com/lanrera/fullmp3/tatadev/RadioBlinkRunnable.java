/*
 * Blinks timeCurrentView: each run shows or hides it (0 and 4 are View.VISIBLE and View.INVISIBLE)
 * from pendingRefresh, then flips that flag for the next run.
 */
package com.lanrera.fullmp3.tatadev;

final class RadioBlinkRunnable
implements Runnable {
    final Audio77183 activity;

    RadioBlinkRunnable(Audio77183 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.timeCurrentView != null) {
            if(this.activity.pendingRefresh) {
                this.activity.timeCurrentView.setVisibility(0);
            }
            else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            this.activity.pendingRefresh = !this.activity.pendingRefresh;
        }
    }
}
