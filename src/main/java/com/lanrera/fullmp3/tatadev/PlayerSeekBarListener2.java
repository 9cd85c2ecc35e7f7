/*
 * Lets the user drag the seek bar of Audio77108. Only onProgressChanged does any work.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PlayerSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio77108 audio;

	PlayerSeekBarListener2( final Audio77108 audio )
	{
		this.audio = audio;
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Calls to setProgress from code arrive with fromUser false and are ignored.
		if ( fromUser == false )
		{
			return;
		}
		
		if ( audio.audioService == null )
		{
			return;
		}
		
		// The seek reaches the service only when the service is playing this playlist; the time
		// label follows the drag either way.
		if ( audio.isServicePlayingPlaylist() == true )
		{
			audio.audioService.seekTo( progress );
		}
		
		Audio77108.showCurrentTime( audio, Audio77108.formatTime( progress ) );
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
