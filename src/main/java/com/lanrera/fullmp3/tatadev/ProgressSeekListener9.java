/*
 * Lets the user seek on the playlist screen: a drag on the progress bar seeks the playback service
 * when seeking is allowed and shows the new time.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener9 implements SeekBar.OnSeekBarChangeListener {
	final PlaylistActivity player;

	ProgressSeekListener9(PlaylistActivity player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			int progress, final boolean fromTouch) {
		// Only user drags count; progress set by the periodic updater reports fromTouch false and
		// is ignored here.
		if ((fromTouch)
				&& (player.service != null)) {
			if (player.canSeek()) {
				player.service.seekTo(progress);
			}
			// The label is updated even when canSeek blocks the seek.
			PlaylistActivity.setTimeLabel(player,
					PlaylistActivity.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// Nothing to do.
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// Nothing to do.
	}
}
