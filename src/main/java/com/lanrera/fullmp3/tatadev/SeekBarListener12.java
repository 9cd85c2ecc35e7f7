/*
 * Seeks playback to the bar position when the user drags the seek bar, and updates the time text
 * to match.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {
	final Audio77148 player;

	SeekBarListener12( Audio77148 p ) {
		this.player = p;
	}

	@Override
	public void onProgressChanged( SeekBar bar, int position, boolean fromUser ) {
		if( fromUser && this.player.playerService != null ) {
			// The time text follows the drag even when canSeek is false; changes made by code are
			// ignored.
			if( this.player.canSeek() ) {
				this.player.playerService.seekTo( position );
			}
			this.player.updateTimeText( this.player.formatTime( position ) );
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {
	}

}
