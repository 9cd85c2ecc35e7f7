/*
 * Periodic task that moves the seek bar and current time to the service's playback position. While
 * the service reports playing it reposts positionUpdater on the seek bar after 1000 ms, so the
 * loop ends by itself once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressRunnable3 implements Runnable
{	
	// ===========================================================
    // Fields
    // ===========================================================
	
	final Audio77190 audio;

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
	
	ProgressRunnable3(Audio77190 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public void run() 
	{	
		// Track the playing progress
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int position = audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time reads 0:00.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));							
				}
				else
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				
				if (audio.audioService.isPlaying())
				{
			        // No repost when paused or stopped; something else must start the loop again.
			        audio.seekBar.postDelayed(audio.positionUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar it defers to updateSeekBar; with no service nothing runs and
				// nothing is reposted.
				audio.updateSeekBar();	  
			}
		}
	}
}
