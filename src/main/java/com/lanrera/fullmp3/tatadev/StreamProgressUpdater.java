package com.lanrera.fullmp3.tatadev;

// This is a runnable class used to update the seek bar in the app
final class StreamProgressUpdater
  implements Runnable {
	final Audio77176 activity;
	StreamProgressUpdater(Audio77176 activity) {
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
					// ends until something posts it again.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}

			}
		}
	}
}
