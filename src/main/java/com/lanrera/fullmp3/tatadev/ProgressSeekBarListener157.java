/*
 * Reacts only to seek bar changes made by the user; changes made from code are ignored. With a
 * service bound, the time text follows the dragged position, but the service seeks only when this
 * activity's playlist is the one playing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekBarListener157 implements SeekBar.OnSeekBarChangeListener {

	ProgressSeekBarListener157(final Audio77157 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(
		final SeekBar seekBar, final int progress, final boolean fromUser
	) {

		// User has played with the seek bar
		if (fromUser) {

			if (audio.audioService != null) {

				if (audio.isPlayingThisPlaylist()) {
					audio.audioService.seekTo(progress);
				}

				audio.setCurrentTime(TimeFormatter.format(progress));

			}

		}

	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}

	private final Audio77157 audio;

}
