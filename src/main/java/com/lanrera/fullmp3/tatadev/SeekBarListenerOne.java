/*
 * Acts only on user drags with a bound service. The service seeks to the new position only while
 * it plays this activity's playlist, and the time text follows the thumb either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListenerOne implements SeekBar.OnSeekBarChangeListener {
	SeekBarListenerOne(Audio77155 activity) { this.activity = activity; }
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isServicePlayingPlaylist()) { this.activity.audioService.seekTo(progress); }
			Audio77155.showCurrentTime(this.activity, Audio77155.formatTime(progress));
		}
	}
	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	private final Audio77155 activity;
}
