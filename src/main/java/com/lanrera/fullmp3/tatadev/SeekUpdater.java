package com.lanrera.fullmp3.tatadev;

/**
 * Moves the seek bar and the current time of Audio77083 along with playback, once a second while
 * the service plays.
 */
final class SeekUpdater implements Runnable {
	final Audio77083 activity;

	SeekUpdater(final Audio77083 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				// A position of -1 means no track is loaded; the label then shows 0:00.
				int position = activity.audioService.getPosition();
				activity.seekBar.setProgress(position);
				Audio77083.showCurrentTime(activity, position != -1 ? Audio77083.formatTime(position) : "0:00");
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				// onStop dropped the seek bar; refreshSeekBar looks it up again.
				activity.refreshSeekBar();
			}
		}
	}
}
