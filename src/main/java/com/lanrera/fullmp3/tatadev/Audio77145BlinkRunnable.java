package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class Audio77145BlinkRunnable
    implements Runnable
{

    Audio77145BlinkRunnable(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    /**
     * Each run shows the time view when blinkVisible is set and hides it (View.INVISIBLE) otherwise, then
     * flips the flag, so repeated runs blink it.
     */
    public final void run()
    {
        if (activity.currentTimeView != null)
        {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean visible;
            if (!activity.blinkVisible)
                visible = true;
            else
                visible = false;
            activity.blinkVisible = visible;
        }
    }

    private final Audio77145 activity;
}
