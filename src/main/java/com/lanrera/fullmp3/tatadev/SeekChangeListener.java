package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio77137 owner;

	SeekChangeListener(Audio77137 paramAudio77137)
	{
		owner = paramAudio77137;
	}

	@Override
	public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
	{
		// Progress set from code, such as by the updater, is ignored; only user drags act.
		if ((!paramBoolean) || (owner.audioService == null))
			return;
		// Seeks only when the playlist is playing, but the time label follows the thumb either
		// way.
		if (owner.isPlayingPlaylist())
			owner.audioService.seekTo(paramInt);
		owner.setCurrentTime(TimeFormatter.format(paramInt));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar paramSeekBar)
	{
	}
}
