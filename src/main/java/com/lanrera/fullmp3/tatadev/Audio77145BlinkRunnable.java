package com.lanrera.fullmp3.tatadev;

final class Audio77145BlinkRunnable
    implements Runnable
{

    Audio77145BlinkRunnable(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    /**
     * Each run shows the time view when playlistLoaded is set and hides it (4) otherwise, then
     * flips the flag, so repeated runs blink it.
     */
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            if (activity.playlistLoaded)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            boolean visible;
            if (!activity.playlistLoaded)
                visible = true;
            else
                visible = false;
            activity.playlistLoaded = visible;
        }
    }

    private final Audio77145 activity;
}
