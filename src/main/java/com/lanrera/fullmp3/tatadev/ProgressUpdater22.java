/*
 * Self-rescheduling seek-bar update for Audio77143: shows the service's position and posts itself
 * again every 1000 ms only while playing, so the loop ends once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater22 implements Runnable {
	final Audio77143 player;

	ProgressUpdater22(Audio77143 p) {
		player = p;
	}

	@Override
	public final void run() {
		if (player.audioService == null) {
			return;
		}
		if (player.seekBar != null) {
			int progress = player.audioService.getPosition();
			if (progress != -1) {
				player.seekBar.setProgress(progress);
				player.setCurrentTime(TimeFormatter.format(progress));
			} else {
				player.seekBar.setProgress(progress);
				player.setCurrentTime("0:00");
			}
			if (player.audioService.isPlaying()) {
				player.seekBar.postDelayed(player.progressUpdater, 1000);
			}
		} else {
			// With no seek bar, the player is asked to refresh it and this run is not rescheduled.
			player.refreshSeekBar();
		}
	}
}
