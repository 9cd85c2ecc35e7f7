/*
 * Refreshes the progress bar and time label from the service's position, and reposts itself every
 * second while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater14 implements Runnable {
	final PlaylistActivity player;

	ProgressUpdater14(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.service != null) {
			if (player.progressBar != null) {
				final int progress = player.service.getPosition();
				// A position of -1 is still passed to the bar, but the label shows "0:00" instead
				// of a formatted time.
				if (progress != -1) {
					player.progressBar.setProgress(progress);
					PlaylistActivity.setTimeLabel(player,
							PlaylistActivity.formatTime(progress));
				} else {
					player.progressBar.setProgress(progress);
					PlaylistActivity.setTimeLabel(player, "0:00");
				}

				// The loop stops when playback stops or pauses; progressRunnable must be posted
				// again to restart it.
				if (player.service.isPlaying()) {
					player.progressBar.postDelayed(
							player.progressRunnable, 1000);
				}
			} else {
				// Without a progress bar it refreshes playback state instead of updating the bar.
				PlaylistActivity.refreshPlaybackState();
			}
		}
	}
}
