/*
 * Copies the service's progress into the seek bar and the current-time label, and posts
 * player.progressUpdater again one second later only while the service reports playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask2 implements Runnable {
	final Audio77150 player;

	ProgressUpdateTask2(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (this.player.audioService != null) {
			if (this.player.seekBar != null) {
				int progress = this.player.audioService.getProgress();
				// A getProgress result of -1 shows 0:00 instead of a formatted time.
				if (progress != -1) {
					this.player.seekBar.setProgress(progress);
					Audio77150.setTimeCurrent(
							this.player, Audio77150.formatTime(progress));
				} else {
					this.player.seekBar.setProgress(progress);
					Audio77150.setTimeCurrent(this.player, "0:00");
				}
				if (this.player.audioService.isPlaying()) {
					this.player.seekBar.postDelayed(
							this.player.progressUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the controls are refreshed instead and nothing is posted
				// again.
				Audio77150.refreshPlaybackControls();
			}
		}
	}
}
