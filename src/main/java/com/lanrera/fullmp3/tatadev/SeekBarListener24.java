/*
 * Turns user drags on the seek bar into seeks on the playback service and updates the position
 * text. Changes that do not come from the user are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener24 implements SeekBar.OnSeekBarChangeListener {
		final Audio77072 activity;
		SeekBarListener24(final Audio77072 a) { this.activity = a; }

		public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			// Nothing happens without a service. With a service but no playback, the text still
			// follows the thumb while no seek is sent.
			if (fromUser && this.activity.playbackService != null) {
				if (this.activity.hasPlayback()) {
					this.activity.playbackService.seekTo(progress);
				}
				this.activity.setPositionText(Audio77072.formatTime(progress));
			}
		}

		public void onStartTrackingTouch(final SeekBar seekBar){
			//null op
		}
		public void onStopTrackingTouch(final SeekBar seekBar){
			//null op
		}
	}
