package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * Turns seek bar drags into playback seeks.
 */
final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	ProgressSeekBarListener(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(
		final SeekBar seekBar, final int progress, final boolean fromUser
	) {

		// User has played with the seek bar
		if (fromUser) {

			// Only user changes count, so setProgress from the progress runnables never feeds back
			// into seekTo.
			if (audio.audioService != null) {

				// The label follows the drag either way, but the player moves only when it is
				// playing this playlist.
				if (audio.isPlayingThisPlaylist()) {
					audio.audioService.seekTo(progress);
				}

				Audio77157.setCurrentTime(audio, Audio77157.formatTime(progress));

			}

		}

	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}

	private final Audio77157 audio;

}
