/*
 * Toggles timeCurrentView between visible and invisible on each run, using resumeFlag as the blink
 * phase: a true flag shows the view and then flips to false, so successive runs alternate show and
 * hide.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTask3 implements Runnable {
    final Audio77159 activity;

    BlinkTask3(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public void run() {
        // While the view is null nothing happens and resumeFlag is not flipped.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.resumeFlag) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (this.activity.resumeFlag) {
                this.activity.resumeFlag = false;
            } else {
                this.activity.resumeFlag = true;
            }
        }
    }
}
