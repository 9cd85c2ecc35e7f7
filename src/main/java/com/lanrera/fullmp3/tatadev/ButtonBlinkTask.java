package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run flips currentTimeView between View.VISIBLE and View.INVISIBLE, so posting it repeatedly
 * makes the view blink.
 */
final class ButtonBlinkTask
    implements Runnable
{

    ButtonBlinkTask(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void run()
    {
        // Does nothing while the view is null.
        if(activity.currentTimeView != null)
        {
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible ? true : false;
        }
    }

    final Audio77165 activity;
}
