package com.lanrera.fullmp3.tatadev;

final class Audio77145BlinkRunnable
    implements Runnable
{

    Audio77145BlinkRunnable(Audio77145 audio77145)
    {
        super();
        activity = audio77145;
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
            boolean flag;
            if (!activity.playlistLoaded)
                flag = true;
            else
                flag = false;
            activity.playlistLoaded = flag;
        }
    }

    private final Audio77145 activity;
}
