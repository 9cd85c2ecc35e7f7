/*
 * Toggles the activity's current-time view on each run: VISIBLE (0) when blinkVisible is true,
 * INVISIBLE (4, keeping its layout space) otherwise, then flips blinkVisible.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnableAlt2 implements Runnable {
    final Audio77102 activity;


    BlinkRunnableAlt2(Audio77102 audio) {
        activity = audio;
    }



    public final void run() {
        // Without a time view nothing changes, blinkVisible included.
        if(activity.timeCurrentView != null) {
            if(activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            boolean visible;
            if(!activity.blinkVisible) {
                visible = true;
            } else {
                visible = false;
            }
            activity.blinkVisible = visible;
        }
    }
}
