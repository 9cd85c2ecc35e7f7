/*
 * Handles user-driven seek bar changes for Audio77123. It seeks the audio service only while the
 * activity's playlist plays, and always updates the time label for user moves.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio77123           activity;
    
    SeekBarProgressListener(Audio77123  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
    {
    	if (fromUser && activity.audioService != null)
    	{
    		// Without the playlist playing, only the label moves; programmatic changes are ignored
    		// entirely.
    		if (activity.isPlayingPlaylist())
    			activity.audioService.seekTo(progress);
    		
    		activity.setCurrentTimeText(TimeFormatter.format(progress));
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
