/*
 * Copies the player's position in milliseconds to the seek bar and time label, showing "0:00" when
 * the position is -1. It reposts positionUpdater after 1000 ms while playing; without a seek bar
 * it refreshes the track display instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask11 implements Runnable {
	public void run() {
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int millis = audio.audioService.getPosition();
				
				if (millis != -1)
				{
					audio.seekBar.setProgress(millis);
					audio.setCurrentTime(TimeFormatter.format(millis));
				}
				else
				{
					audio.seekBar.setProgress(millis);
					audio.setCurrentTime("0:00");
				}
				
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.positionUpdater, 1000);
			}
			else
				audio.refreshTrackDisplay();
		}
	}
	
	ProgressUpdateTask11(Audio77106 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77106 audio;
}
