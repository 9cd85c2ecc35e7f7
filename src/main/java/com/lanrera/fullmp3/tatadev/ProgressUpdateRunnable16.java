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
				final int time = activity.audioService.A();
				// A time of -1 shows "0:00" instead of a formatted time.
				if (time != -1) {
					activity.seekBar.setProgress(time);
					activity.updateProgressTime(Audio77185.formatTime(time));
				} else {
					activity.seekBar.setProgress(time);
					activity.updateProgressTime("0:00");
				}
				// Posts seekUpdater again after 1000 ms only while B() holds; once it fails,
				// updates stop until posted again.
				if (activity.audioService.B()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				Audio77185.diagnoseService();
			}
		}
	}
}
