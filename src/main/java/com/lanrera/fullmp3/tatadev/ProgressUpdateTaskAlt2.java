/*
 * Copies the player's position in milliseconds to the seek bar and the current-time label, showing
 * "0:00" when the position is -1. While the service is playing, it reposts progressUpdater after
 * 1000 ms. Without a seek bar, it updates the mode indicators instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTaskAlt2 implements Runnable {
	public void run()
	{
		if (this.audio.audioService != null)
		{
			if (this.audio.seekBar != null)
			{
				int millis = this.audio.audioService.getPosition();
				
				if (millis != -1)
				{
					this.audio.seekBar.setProgress(millis);
					Audio77108.showCurrentTime(this.audio, Audio77108.formatTime(millis));
				}
				else
				{
					this.audio.seekBar.setProgress(millis);
					Audio77108.showCurrentTime(this.audio, "0:00");
				}
				
				if (this.audio.audioService.isPlaying())
					this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
			}
			else
				Audio77108.updateModeIndicators(this.audio);
		}
	}
	
	ProgressUpdateTaskAlt2(Audio77108 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77108 audio;
}
