/*
 * Seeks the player when the user drags the seek bar, but only if this playlist is the one playing;
 * the time label follows the dragged position either way. Programmatic progress changes are
 * ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener13 implements SeekBar.OnSeekBarChangeListener {
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && this.audio.audioService != null)
		{
			if (this.audio.isPlayingThisPlaylist())
				this.audio.audioService.seekTo(progress);
			
			this.audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	ProgressSeekListener13(Audio77106 audio)
	{
		this.audio = audio;
	}
	
	private final Audio77106 audio;
}
