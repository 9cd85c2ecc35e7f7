/*
 * Copies audioService's position into the seek bar and the time label, and while playing posts
 * seekUpdater again after one second. With no seek bar yet, it calls updateSeekBar instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable16 implements Runnable {
	final Audio77185 activity;

	ProgressUpdateRunnable16(final Audio77185 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int time = activity.audioService.getPosition();
				// A position of -1 still goes to the bar unchanged, but the label shows 0:00
				// instead of a formatted -1.
				if (time != -1) {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime(TimeFormatter.format(time));
				} else {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime("0:00");
				}
				// Posts seekUpdater again after 1000 ms only while playing; once it stops,
				// updates stop until posted again.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				activity.updateSeekBar();
			}
		}
	}
}
