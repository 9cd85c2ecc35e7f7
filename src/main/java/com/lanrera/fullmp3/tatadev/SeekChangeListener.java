/*
 * Handles seek-bar changes. Only user drags with a bound service are acted on, and the time label
 * follows the thumb.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio77137 owner;

	SeekChangeListener(Audio77137 ownerActivity)
	{
		owner = ownerActivity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if ((!fromUser) || (owner.audioService == null))
			return;
		// Playback seeks only when isPlayingPlaylist() holds, but the label is updated either way.
		// A drag while that check fails moves the label but not the playback.
		if (owner.isPlayingPlaylist())
			owner.audioService.seekTo(progress);
		owner.setCurrentTime(TimeFormatter.format(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
