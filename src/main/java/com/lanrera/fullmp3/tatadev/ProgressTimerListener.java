/*
 * Blinks the second activity's current-time view: each run shows or hides it according to
 * blinkVisible and then flips the flag, so the next run does the opposite.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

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
            // View.INVISIBLE keeps the layout space.
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
