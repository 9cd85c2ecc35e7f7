/*
 * Handles seek bar moves made by the user. It seeks playback only when the player's current
 * playlist is playing, but always updates the time text to the new position.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener7 implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Audio77138 player;

	SeekBarListener7(Audio77138 player)
	{
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made in code, such as the progress updater's setProgress calls, arrive with
		// fromUser false and are ignored here.
		if (fromUser && player.audioService != null)
		{
			if (player.isCurrentPlaylistPlaying())
			{
				player.audioService.seekTo(progress);
			}
			player.setCurrentTimeText(TimeFormatter.format(progress));
		}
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
