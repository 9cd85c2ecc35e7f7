/*
 * Handles seek bar moves. A user drag always updates the time text, and it seeks the audio service
 * only when this screen's playlist is the one playing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77128SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio77128 owner;

	Audio77128SeekBarListener(Audio77128 ctx) {
		owner = ctx;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic setProgress calls, such as the progress updater's, arrive with fromUser
		// false and are skipped.
		if ((fromUser) && (owner.audioService != null)) {
			if (owner.isPlayingThisPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			Audio77128.access$5600(owner,
					Audio77128.access$3000(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
