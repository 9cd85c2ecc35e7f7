/*
 * Refreshes the legacy seek bar and current-time text from the service position. It reposts the
 * progress updater after one second only while playing, so updates stop on their own once playback
 * stops.
 */
package com.lanrera.fullmp3.tatadev;

final class LegacyProgressUpdateRunnable implements Runnable
{
	final Audio77099 activity;
	
	LegacyProgressUpdateRunnable( final Audio77099 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		if (activity.audioService == null)
		{
			return;
		}
		
		if ( activity.seekBar != null )
		{
			final int currentPosition = activity.audioService.getPosition();
			
			// A position of -1 still goes to the seek bar unchanged, but the time text shows 0:00.
			if (currentPosition != -1 )
			{
				activity.seekBar.setProgress( currentPosition );
				activity.setCurrentTime( TimeFormatter.format( currentPosition ) );
			}
			else
			{
				activity.seekBar.setProgress( currentPosition );
				activity.setCurrentTime( "0:00" );
			}
	
			if ( activity.audioService.isPlaying() )
			{
				activity.seekBar.postDelayed( activity.progressUpdater, 1000L );
			}
		}
	}
}
