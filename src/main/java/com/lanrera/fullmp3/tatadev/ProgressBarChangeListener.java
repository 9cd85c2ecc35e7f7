/*
 * Handles drags of the seek bar by the user. It seeks the audio service only while this activity's
 * playlist is playing, and otherwise just moves the elapsed-time label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio77125           activity;
    
    ProgressBarChangeListener(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
    {
    	if (fromUser && activity.audioService != null)
    	{
    		// When the playlist is not playing, the label follows the thumb but playback does not
    		// move.
    		if (activity.isPlaylistPlaying())
    			activity.audioService.seekTo(progress);
    		
    		activity.setCurrentTime(TimeFormatter.format(progress));
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onStartTrackingTouch(SeekBar sb)
    {
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onStopTrackingTouch(SeekBar sb)
    {
    }
}
