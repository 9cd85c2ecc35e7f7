/*
 * Reacts only to user drags while a service is bound. Seeking happens only when the activity's
 * playlist is playing, but the time text always shows the dragged position.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListenerTwo implements SeekBar.OnSeekBarChangeListener {
	SeekBarListenerTwo(Audio77156 activity) { this.activity = activity; }
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingPlaylist()) { this.activity.audioService.seekTo(progress); }
			this.activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	private final Audio77156 activity;
}
