/*
 * Updates the seek bar and the time text from the playback position. It reposts the activity's
 * progressUpdater after one second while the service is playing, and does nothing without a
 * service or seek bar.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable27 implements Runnable
{
	final Audio77097 activity;
	
	ProgressUpdateRunnable27( final Audio77097 activity )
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
			
			if (currentPosition != -1 )
			{
				activity.seekBar.setProgress( currentPosition );
				activity.setTimeRemaining( activity.getTimeString( currentPosition ) );
			}
			else
			{
				activity.seekBar.setProgress( currentPosition );
				// Position -1 is passed to the bar unchanged, but the text falls back to 0:00.
				activity.setTimeRemaining( "0:00" );
			}
	
			if ( activity.audioService.isPlaying() )
			{
				activity.seekBar.postDelayed( activity.progressUpdater, 1000L );
			}
		}
	}
}
