package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/** SeekBar OnSeekBarChangeListener. */
final class SeekListener4 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio77096 player;
	
	/**
	 * Creates a new SeekListener.
	 */
	SeekListener4(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	/** {@inheritDoc} */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Do not actually reset the music position unless the user
		// initiated this change of position.
		if (fromUser && player.audioService != null) {
			// The service seeks only while it plays this playlist. The time label updates either
			// way, so dragging still previews the position.
			if (player.isPlayingCurrentPlaylist()) {
				player.audioService.seekTo(progress);
			}
			
			Audio77096.setCurrentTime(player, Audio77096.formatTime(progress));
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
