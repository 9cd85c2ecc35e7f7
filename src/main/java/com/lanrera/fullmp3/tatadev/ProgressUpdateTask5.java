/*
 * Copies the service's position into the seek bar and time text, and while playing reposts
 * seekUpdater_ on the seek bar every 1000 ms.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask5 implements Runnable {
	ProgressUpdateTask5(Audio77156 activity) { this.activity = activity; }
	@Override public void run() {
		if (this.activity.audioService == null) { return; }
		if (this.activity.seekBar != null) {
			int msec = this.activity.audioService.getPosition();
			// A position of -1 still goes to setProgress, but the text shows 0:00 instead of a
			// formatted time.
			if (msec != -1) {
				this.activity.seekBar.setProgress(msec);
				this.activity.setCurrentTimeText(TimeFormatter.format(msec));
			} else {
				this.activity.seekBar.setProgress(msec);
				this.activity.setCurrentTimeText("0:00");
			}
			if (this.activity.audioService.isPlaying()) { this.activity.seekBar.postDelayed(this.activity.seekUpdater_, 1000); }
		} else { this.activity.updateSeekBar(); }
	}
	private final Audio77156 activity;
}
