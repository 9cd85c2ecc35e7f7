/*
 * Refreshes the seek bar and elapsed time from the service's position, then reposts itself on the
 * seek bar every 1000 ms while playing. With no seek bar, it calls updateSeekBar instead.
 */
package com.lanrera.fullmp3.tatadev;

/** Updates the seek bar and current time while playing. */
final class ProgressUpdater16 implements Runnable {
	
	final Audio77096 player;
	
	/**
	 * Creates a new ProgressUpdater.
	 */
	ProgressUpdater16(Audio77096 player) {
		this.player = player;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				final int position = player.audioService.getPosition();
				
				// A position of -1 is passed to the seek bar as is, but the time shows "0:00"
				// instead of a formatted value.
				if (position != -1) {
					player.seekBar.setProgress(position);
					Audio77096.setCurrentTime(player, Audio77096.formatTime(position));
				}
				else {
					player.seekBar.setProgress(position);
					Audio77096.setCurrentTime(player, "0:00");
				}
				
				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(player.progressUpdater, 1000);
				}
			}
			else {
				player.updateSeekBar();
			}
		}
	}
}
