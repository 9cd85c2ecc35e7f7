package com.lanrera.fullmp3.tatadev;

/**
 * Each run flips the current-time label between shown and hidden.
 */
final class ProgressTimerListener implements Runnable
{

    final Audio77142 activity;

    ProgressTimerListener(Audio77142 owner)
    {
        activity = owner;
    }

    @Override
    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            // 0 is View.VISIBLE. 4 is View.INVISIBLE, which keeps the layout space.
            if(activity.skipRestore)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.skipRestore = !activity.skipRestore;
        }
    }
}
