package com.lanrera.fullmp3.tatadev;

final class PlayerProgressUpdater2
  implements Runnable {
	final Audio77175 activity;

	PlayerProgressUpdater2(Audio77175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {

			// Updates the seek bar
			if (activity.seekBar != null) {

				int pos = activity.audioService.getPosition();

				// A position of -1 shows 0:00 instead of a formatted time.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}

				// If playing music arranges to update the seek bar itself again
				if (activity.audioService.isPlaying()) {
					// Reposts itself each second only while playing; once playback stops the loop
					// ends.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}

			}
		}
	}
}
