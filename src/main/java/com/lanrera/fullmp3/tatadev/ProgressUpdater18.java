/*
 * Refreshes the seek bar of Audio77109: it copies the service's position to the bar and the time
 * label and, while playing, posts audio.seekUpdater on the bar again.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater18 implements Runnable
{
	final Audio77109 audio;
	
	ProgressUpdater18( final Audio77109 audio )
	{
		this.audio = audio;
	}
	
	@Override
	public void run()
	{
		if ( audio.audioService == null )
		{
			return;
		}
		
		// With no seek bar, refreshPlayback runs instead and nothing is posted again.
		if ( audio.seekBar == null )
		{
			audio.refreshPlayback();
			return;
		}

		final int progress = audio.audioService.getPosition();
		
		// A position of -1 still goes to the bar, but the label shows "0:00".
		if (progress != -1)
		{
			audio.seekBar.setProgress( progress );
			audio.setTimeCurrent( TimeFormatter.format( progress ) );
		}
		else
		{
			audio.seekBar.setProgress( progress );
			audio.setTimeCurrent( "0:00" );
		}
		
		// Keep updating once a second while playing
		if ( audio.audioService.isPlaying() == true )
		{
			audio.seekBar.postDelayed( audio.seekUpdater, 1000L );
		}
		
		return;
	}
	
	
	
}
