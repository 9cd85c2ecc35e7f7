/*
 * Copies the service's playback position into an Audio77157 seek bar and current-time text. While
 * the service is playing it reposts positionRunnable after 1000 ms, so the updates continue only
 * during playback. Without a seek bar it calls refreshSeekBar instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressRunnable implements Runnable {

	ProgressRunnable(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {

		if (audio.audioService !=  null) {

			if (audio.seekBar != null) {

				final int currentPosition = audio.audioService.getPosition();

				// A position of -1 still goes to the seek bar as -1, but the time text shows 0:00.
				if (currentPosition != -1) {

					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTime(
						TimeFormatter.format(currentPosition)
					);

				} else {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTime("0:00");
				}

				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.positionRunnable, 1000);
				}
			} else {
				audio.refreshSeekBar();
			}

		}

	}

	private final Audio77157 audio;

}
