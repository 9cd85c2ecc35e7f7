/*
 * Handles user drags on the seek bar: the service seeks only when it is playing the player's
 * playlist, while the current-time label follows the drag either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarProgressListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio77149 player;

	SeekBarProgressListener3(Audio77149 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls arrive with fromUser false and are ignored.
		if (fromUser && (this.player.audioService != null)) {
			if (this.player.isServicePlayingPlaylist()) {
				this.player.audioService.seekTo(progress);
			}

			Audio77149.setTimeCurrent(this.player, Audio77149.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
