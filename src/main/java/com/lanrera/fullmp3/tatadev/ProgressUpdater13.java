/*
 * Sets the progress bar and position text from the playback service's position and reschedules
 * itself once a second while playing. Without a progress bar it refreshes the controls instead. A
 * missing service ends the run.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater13 implements Runnable {
		final Audio77072 activity;
		ProgressUpdater13(final Audio77072 a) { this.activity = a; }
		public void run() {
			if (this.activity.playbackService == null) 
				return;
			
			if (this.activity.progressBar != null) {
				int playbackPosition = this.activity.playbackService.getPosition();
				// A position of -1 is still passed to the bar, but the text reads 0:00.
				if (playbackPosition != -1) {
					
					this.activity.progressBar.setProgress(playbackPosition);
					this.activity.setPositionText(Audio77072.formatTime(playbackPosition));
					
				} else {
					
					this.activity.progressBar.setProgress(playbackPosition);
					this.activity.setPositionText("0:00");
				}
				
				// Reposting activity.progressUpdater keeps the loop alive; once isPlaying is
				// false, no further update is scheduled.
				if (this.activity.playbackService.isPlaying()) {
					// still playing, update again in a second
					this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000);
				}
			}
			else {
				this.activity.refreshControls();
			}
		}
	}
