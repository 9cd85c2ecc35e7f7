/*
 * Forwards user drags on the progress bar to the playback service. When canSeek allows it, the
 * service seeks to the bar value, and the time label follows the drag either way. Progress changes
 * made in code are ignored, as are touch start and stop.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {

	private final Audio77154 activity;

	ProgressSeekBarListener(Audio77154 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.canSeek())
				activity.audioService.seekTo(progress);

			activity.showCurrentTime(Audio77154.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	
	}
}
