package com.lanrera.fullmp3.tatadev;

/**
 * Shows the playing position of Audio77126 on its seek bar and time label, once a second while
 * the service plays.
 */
final class Audio77126ProgressUpdater implements Runnable {
	final Audio77126 activity;

	Audio77126ProgressUpdater(final Audio77126 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			activity.seekBar.setProgress(position);
			// A position of -1, no track loaded, shows as 0:00.
			Audio77126.showCurrentTime(activity, position != -1 ? Audio77126.formatTime(position) : "0:00");
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
		}
	}
}
