package com.lanrera.fullmp3.tatadev;

/**
 * Each run flips the current-time label between shown and hidden.
 */
final class BlinkRunnable22 implements Runnable
{

    final Audio77142 activity;

    BlinkRunnable22(Audio77142 audio77142)
    {
        activity = audio77142;
    }

    @Override
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            // 0 is View.VISIBLE. 4 is View.INVISIBLE, which keeps the layout space.
            if(activity.blinkVisible)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
