package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run applies blinkVisible and then flips it, so repeated runs alternate between visible and
 * invisible. Nothing happens without currentTimeView.
 */
final class BlinkVisibilityRunnable implements Runnable
{
    final Audio77125                 activity;
    
    BlinkVisibilityRunnable(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	if (activity.currentTimeView != null)
    	{
    		if (activity.blinkVisible)
    			activity.currentTimeView.setVisibility(View.VISIBLE);
    		else
    			activity.currentTimeView.setVisibility(View.INVISIBLE);
    		
    		// Flipped after applying: true shows the view now and hides it on the next run.
    		activity.blinkVisible = !activity.blinkVisible;
    	}
    }
}
