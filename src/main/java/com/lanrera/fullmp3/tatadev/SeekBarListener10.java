package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * This listener is used to handle changes of the seek bar made by the user. Updates the audio
 * service when this playlist is playing.
 */
final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {

	final PlaybackActivity activity;

	SeekBarListener10(PlaybackActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingThisPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			String currentTimeLabel =
				PlaybackActivity.formatTime(progress);
			PlaybackActivity.updateCurrentTime(activity, currentTimeLabel);
		}
	}

}
