package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run flips the current-time label. blinkVisible holds the next phase: true shows the label,
 * false hides it.
 */
final class BlinkRunnable38 implements Runnable
{
	final Audio77109 audio;

	BlinkRunnable38( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void run()
	{
		if ( audio.timeCurrentView != null )
		{
			if ( audio.blinkVisible == true )
			{
				audio.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				audio.timeCurrentView.setVisibility( View.INVISIBLE );
			}
			
			audio.blinkVisible = !audio.blinkVisible;
		}
		
		return;
	}
}
