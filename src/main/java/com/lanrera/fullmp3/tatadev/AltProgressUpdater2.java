/*
 * Copies the service position into the seek bar and time label. It reposts itself every 1000 ms
 * only while playing, so the loop ends when playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class AltProgressUpdater2 implements Runnable {

	private final Audio77090 audio;

	AltProgressUpdater2(final Audio77090 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					// A position of -1 still goes to setProgress; only the label is forced to
					// 0:00.
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}

				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
				}
			}
			else {
				audio.refreshSeekBar();
			}
		}
	}
}
