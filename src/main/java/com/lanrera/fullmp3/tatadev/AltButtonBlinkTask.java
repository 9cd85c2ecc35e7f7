package com.lanrera.fullmp3.tatadev;

/**
 * Each run flips currentTimeView between visible (0) and invisible (4), so posting it repeatedly
 * makes the view blink.
 */
final class AltButtonBlinkTask
    implements Runnable
{

    AltButtonBlinkTask(Audio77166 owner)
    {
        activity = owner;
    }

    @Override
    public final void run()
    {
        // Does nothing while the view is null.
        if(activity.currentTimeView != null)
        {
            if(activity.playbackPending)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.playbackPending = !activity.playbackPending ? true : false;
        }
    }

    final Audio77166 activity;
}
