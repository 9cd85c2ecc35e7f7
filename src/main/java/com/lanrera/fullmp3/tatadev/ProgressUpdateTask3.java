/*
 * Updates the progress bar and time label from the service's current position, then reposts
 * progressRunnable every second while the service reports playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask3 implements Runnable {

	final Audio77153 audio;

	ProgressUpdateTask3(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() {
		if(this.audio.audioService!=null)
		{
			// Update the progress bar if it exists
			if(this.audio.progressBar!=null)
			{
				int position = this.audio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if(position!=-1)
				{
					this.audio.progressBar.setProgress(position);
					Audio77153.updateTimeLabel(this.audio, Audio77153.formatTime(position));
				}
				else
				{
					this.audio.progressBar.setProgress(position);
					Audio77153.updateTimeLabel(this.audio, "0:00");
				}
				
				// Check playing status to repeat
				if(this.audio.audioService.isPlaying()==true)
				{
					// When the service is not playing, nothing is reposted and the updates stop
					// until something posts the runnable again.
					this.audio.progressBar.postDelayed(this.audio.progressRunnable, 1000L);
				}
			}
			else
			{
				// Without a progress bar, it calls refreshState instead and schedules no further
				// update.
				Audio77153.refreshState();
			}
		}
	}

}
