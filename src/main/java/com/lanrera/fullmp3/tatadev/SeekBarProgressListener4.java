/*
 * Seeks the player when the user drags the seek bar and keeps the position label in step. Progress
 * changes made by code are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

class SeekBarProgressListener4 implements SeekBar.OnSeekBarChangeListener 
{
	SeekBarProgressListener4(Audio77110 enclosing_activity)  {
		
		activity = enclosing_activity;
	}
    public void onProgressChanged(SeekBar seekBar, int progress,
    							  boolean fromUser) {
		
		if (fromUser) {
			
			if (activity.player != null) {
				
				// The label follows the thumb even when canSeek is false and the player is not
				// moved.
				if (activity.canSeek())
					activity.player.seekTo(progress);

				activity.setPositionText(Audio77110.formatTime(progress));
			}
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		//do nothing
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
		//do nothing
	}
	
	private Audio77110 activity;
}
