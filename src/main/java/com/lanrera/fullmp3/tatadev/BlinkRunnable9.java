/*
 * Makes the activity's current-time view blink: each run applies the visibility chosen by the
 * shared blinkVisible flag, then flips the flag.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable9 implements Runnable
{

    final Audio77141 activity;

    BlinkRunnable9(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void run()
    {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                // Value 4 hides the view but keeps its layout space; 0 shows it again.
                activity.timeCurrentView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }

    }
}
