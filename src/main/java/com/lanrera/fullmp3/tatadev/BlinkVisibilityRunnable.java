package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run applies blinkVisible and then flips it, so repeated runs alternate between visible and
 * invisible. Nothing happens without blinkView.
 */
final class BlinkVisibilityRunnable implements Runnable
{
    final Audio77124                 activity;
    
    BlinkVisibilityRunnable(Audio77124  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	if (activity.blinkView != null)
    	{
    		if (activity.blinkVisible)
    			activity.blinkView.setVisibility(View.VISIBLE);
    		else
    			activity.blinkView.setVisibility(View.INVISIBLE);
    		
    		// Flipped after applying: true shows the view now and hides it on the next run.
    		activity.blinkVisible = !activity.blinkVisible;
    	}
    }
}
