/*
 * Syncs the owner's seek bar and time label with the audio service position, and reposts itself
 * every second while the service reports playing.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77129ProgressUpdater implements Runnable {
	final Audio77129 owner;

	Audio77129ProgressUpdater(Audio77129 ctx) {
		owner = ctx;
	}

	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				int pos = owner.audioService.getPosition();
				if (pos != -1) {
					owner.seekBar.setProgress(pos);
					owner.setCurrentTime(TimeFormatter.format(pos));
				} else {
					// A position of -1 goes to the seek bar unchanged, while the label shows 0:00.
					owner.seekBar.setProgress(pos);
					owner.setCurrentTime("0:00");
				}
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
				}
			} else {
				owner.updateIndicators();
			}
		}
	}
}
