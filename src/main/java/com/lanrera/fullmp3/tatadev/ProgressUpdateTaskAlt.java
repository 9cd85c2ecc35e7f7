/*
 * Each run reads the service position into the progress bar and elapsed text, then schedules
 * progressUpdater 1000 ms later while the service is still playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTaskAlt implements Runnable {
	final Audio77163 activity;

	ProgressUpdateTaskAlt(Audio77163 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.progressBar != null) {
				int currentPosition = activity.audioService.getPosition();

				if (currentPosition != -1) {
					activity.progressBar.setProgress(currentPosition);
					Audio77163.setElapsedText(activity, Audio77163.formatTime(currentPosition));
				} else {
					activity.progressBar.setProgress(currentPosition);
					Audio77163.setElapsedText(activity, "0:00");
				}
				// Once playback is no longer active, no further run is scheduled.
				if (activity.audioService.isPlaying()) {
					activity.progressBar.postDelayed(activity.progressUpdater, 1000L);
				}
			} else {
				// Without a progress bar, the playback UI is refreshed instead and nothing is
				// rescheduled.
				Audio77163.refreshPlaybackUi();
			}
		}
	}
}
