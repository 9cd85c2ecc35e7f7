/*
 * Seek bar listener that, for user-driven changes only, seeks the playback service and updates the
 * elapsed-time text.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
	final Audio77162 activity;

	SeekBarListener14(Audio77162 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
		// Programmatic progress updates arrive with flag false and are ignored, so the progress
		// updater never triggers a seek.
		if (flag && activity.audioService != null) {
			if (activity.canSeek()) {
				activity.audioService.seekTo(progress);
			}
			// The elapsed text updates even when canSeek is false.
			Audio77162.setElapsedText(activity, Audio77162.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
