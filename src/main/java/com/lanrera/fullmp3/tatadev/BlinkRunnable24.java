/*
 * Each run shows or hides the activity's currentTimeView according to trackInfoLoading, then flips
 * that flag, so repeated runs make the time blink; while the view is null nothing changes,
 * including the flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable24 implements Runnable 
{
	// ===========================================================
    // Fields
    // ===========================================================
	
	final PlayerActivity3 audio;

    BlinkRunnable24(PlayerActivity3 audio) 
	{
		this.audio = audio;
	}
		
	@Override
	public void run() 
	{
		if (audio.currentTimeView != null)
		{
			if (audio.trackInfoLoading)
			{
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			audio.trackInfoLoading = !audio.trackInfoLoading;
		}
	}
}
