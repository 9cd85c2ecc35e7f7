/*
 * Flips the blink view of Audio77178 between visible and invisible on each run, so posting it
 * repeatedly makes the view flash; a null view is left alone.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkTask5 implements Runnable {

    final Audio77178 activity;

    BlinkTask5(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(0);
            } else {
                activity.blinkView.setVisibility(4);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
