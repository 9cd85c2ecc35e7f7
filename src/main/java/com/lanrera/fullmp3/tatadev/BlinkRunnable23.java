package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the
 * phase.
 */
final class BlinkRunnable23 implements Runnable 
{
	// ===========================================================
    // Fields
    // ===========================================================
	
	final Audio77190 audio;

    BlinkRunnable23(Audio77190 audio) 
	{
		this.audio = audio;
	}
		
	@Override
	public void run() 
	{
		// Until the view exists, nothing happens and the phase stays the same.
		if (audio.currentTimeView != null)
		{
			if (audio.blinkVisible)
			{
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
