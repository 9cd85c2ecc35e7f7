/*
 * Toggles the current-time view of an Audio77186 activity on each run: it applies the blinkVisible
 * flag and then inverts it, so successive runs alternate between visible and invisible.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable20 implements Runnable
{
	
    final Audio77186 activity;
    
    BlinkRunnable20(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        // With no view, nothing changes and the flag is not flipped.
        if(activity.currentTimeView == null) return;
        
        if(activity.blinkVisible)
        {
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.currentTimeView.setVisibility(View.INVISIBLE);
        }
        
        activity.blinkVisible = !activity.blinkVisible;
    }
    
}
