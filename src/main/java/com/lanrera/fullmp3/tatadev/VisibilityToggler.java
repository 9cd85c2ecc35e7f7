/*
 * Switches the activity's indicator between VISIBLE (0) and INVISIBLE (4) on each run;
 * indicatorVisible names the state to apply now and is inverted afterwards for the next run.
 */
package com.lanrera.fullmp3.tatadev;

final class VisibilityToggler implements Runnable {
    final Audio77117 activity;

    VisibilityToggler(Audio77117 audio77117) {
        this.activity = audio77117;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.indicator != null) {
            if (this.activity.indicatorVisible) {
                this.activity.indicator.setVisibility(0);
            } else {
                this.activity.indicator.setVisibility(4);
            }
            // The flag flips only when an indicator exists, so a missing view does not skip a
            // phase.
            this.activity.indicatorVisible = !this.activity.indicatorVisible;
        }
    }
}
