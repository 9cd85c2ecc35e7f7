/*
 * Seek-bar listener for Audio77142 that reacts only to user drags while the service is set: it
 * seeks only when isPlaybackActive is true, but updates the shown time either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {
	final Audio77142 player;

	SeekBarListener9(Audio77142 p) {
		player = p;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && player.audioService != null) {
			if (player.isPlaybackActive()) {
				player.audioService.seekTo(progress);
			}
			player.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
