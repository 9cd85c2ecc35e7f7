/*
 * Copies the service position into the seek bar and time label, then reposts itself after 1000 ms
 * while the service is playing.
 */
package com.lanrera.fullmp3.tatadev;

final class RadioProgressUpdateTask implements Runnable {

	private final Audio77155 activity;

	RadioProgressUpdateTask(Audio77155 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int audioProgress = activity.audioService.getPosition();

				// A position of -1 is written to the bar unchanged, while the label shows 0:00.
				if (audioProgress != -1) {
					activity.seekBar.setProgress(audioProgress);
					Audio77155.showCurrentTime(activity, Audio77155.formatTime(audioProgress));
				} else {
					activity.seekBar.setProgress(audioProgress);
					Audio77155.showCurrentTime(activity, "0:00");
				}

				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);

			} else {
				// With no seek bar, refreshSeekBar is called and this task is not reposted.
				activity.refreshSeekBar();
			}
		}
	}

}
