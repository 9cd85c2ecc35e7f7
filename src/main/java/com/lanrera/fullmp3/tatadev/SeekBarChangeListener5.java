/*
 * Reacts only to user drags of the seek bar. It seeks the service when this playlist is the one
 * playing and updates the time text whenever a service is bound, even if no seek happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarChangeListener5 implements SeekBar.OnSeekBarChangeListener
{
	final Audio77097 activity;
	
	SeekBarChangeListener5( final Audio77097 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged( 
		final SeekBar seekBar, final int progress, final boolean fromUser )
	{
		// Programmatic setProgress calls, such as the progress updater's, arrive with fromUser
		// false and are ignored, so they never trigger a seek.
		if (fromUser)
		{
			if (activity.audioService != null)
			{
				if ( activity.isPlayingThisPlaylist() )
				{
					activity.audioService.seekTo( progress );
				}
				activity.setTimeRemaining( activity.getTimeString( progress ) );
			}
		}
	}

	@Override
	public final void onStartTrackingTouch( final SeekBar seekBar ){}

	@Override
	public final void onStopTrackingTouch( final SeekBar seekBar ){}
}
