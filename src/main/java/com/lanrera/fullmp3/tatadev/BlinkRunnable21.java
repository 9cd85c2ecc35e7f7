/*
 * Each run flips the current-time view between shown and hidden, which is one blink step. It does
 * nothing when that view is null and never reposts itself.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable21
    implements Runnable
{
    final Audio77189 activity;

    BlinkRunnable21(Audio77189 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (this.activity.currentTimeView != null)
        {
            // blinkVisible is read before it is flipped. 0 is View.VISIBLE, and 4 is
            // View.INVISIBLE, which hides the view but keeps its layout space.
            if (this.activity.blinkVisible)
                this.activity.currentTimeView.setVisibility(0);
            else
                this.activity.currentTimeView.setVisibility(4);
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
