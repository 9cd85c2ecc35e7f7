/*
 * Moves the seek bar and the current time label to the audio service's position. The runnable
 * reposts itself through activity.progressUpdater every second while the service plays.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * This runnable is executed to update the seekbar of the currently playing
 * item as it plays.
 */
final class ProgressUpdater4 implements Runnable {

	final PlaybackActivity activity;

	ProgressUpdater4(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 is still written to the bar, but the label shows "0:00".
				if (position != -1) {
					activity.seekBar.setProgress(position);
					String timeText =
					  PlaybackActivity.formatTime(position);
					PlaybackActivity.updateCurrentTime(activity, timeText);
				} else {
					activity.seekBar.setProgress(position);
					PlaybackActivity.updateCurrentTime(activity, "0:00");
				}

				if (activity.audioService.isPlaying()) {
					// The runnable reposts only while playing, so the loop ends by itself on pause
					// or stop.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the activity's playback UI is refreshed instead.
				PlaybackActivity.refreshPlaybackUi();
			}
		}
	}

}
