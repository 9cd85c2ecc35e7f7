/*
 * Toggles the activity's blink view: each run applies blinkVisible as VISIBLE (0) or INVISIBLE
 * (4), then inverts the flag for the next run.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkTask6 implements Runnable {

    final Audio77076 activity;

    BlinkTask6(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null view skips both the visibility update and the flag flip.
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(0);
            } else {
                activity.blinkView.setVisibility(4);
            }
            boolean wasVisible = activity.blinkVisible;
            boolean nowVisible;
            if (!wasVisible) {
                nowVisible = true;
            } else {
                nowVisible = false;
            }
            activity.blinkVisible = nowVisible;
        }
    }
}
