/*
 * Handles user drags on the seek bar of Audio77109. Starting and stopping touch tracking do
 * nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListenerV22 implements SeekBar.OnSeekBarChangeListener
{
	final Audio77109 audio;

	SeekBarListenerV22( final Audio77109 audio )
	{
		this.audio = audio;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Only moves made by the user count; setProgress called from code is ignored.
		if ( fromUser == false )
		{
			return;
		}
		
		if ( audio.audioService == null )
		{
			return;
		}
		
		// Seeking needs the service to be playing this playlist; the label updates regardless.
		if ( audio.isPlayingThisPlaylist() == true )
		{
			audio.audioService.seekTo( progress );
		}
		
		audio.setTimeCurrent( TimeFormatter.format( progress ) );
	}
	
	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
		return;
	}
	
	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
		return;
	}
}
