/*
 * Forwards user drags of the position seek bar to the playback service as seeks and updates the
 * time label to match.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PositionSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio77153 audio;

	PositionSeekListener(Audio77153 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
		// Changes made by code (fromuser false) are ignored, so setting progress programmatically
		// never triggers a seek.
		if(fromuser && this.audio.audioService!=null)
		{
			// If the service is not ready, only the seek is skipped. The label still shows the
			// dragged time.
			if(this.audio.isServiceReady())
			{
				this.audio.audioService.seekTo(progress);
			}
			Audio77153.updateTimeLabel(this.audio, Audio77153.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
		// Not used
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		// Not used
	}

}
