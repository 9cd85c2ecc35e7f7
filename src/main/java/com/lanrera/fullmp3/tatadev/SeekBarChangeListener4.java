/*
 * Handles user drags of the seek bar. The service seeks only while the playlist is playing, but
 * the time label follows the thumb regardless. Changes made from code are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarChangeListener4 implements SeekBar.OnSeekBarChangeListener {

	private final Audio77089 audio;

	SeekBarChangeListener4(final Audio77089 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlaylistPlaying()) {
				audio.audioService.seekTo(progress);
			}

			Audio77089.setCurrentTime(audio, Audio77089.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {}
}
