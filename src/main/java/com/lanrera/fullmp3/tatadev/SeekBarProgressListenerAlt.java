/*
 * Reacts only to user moves of the seek bar, seeking the service when it plays the player's
 * playlist and always updating the current-time label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
	final Audio77150 player;

	SeekBarProgressListenerAlt(Audio77150 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made through setProgress in code report fromUser false and are skipped here.
		if (fromUser && (this.player.audioService != null)) {
			if (this.player.isServicePlayingPlaylist()) {
				this.player.audioService.seekTo(progress);
			}

			Audio77150.setTimeCurrent(this.player, Audio77150.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
