/*
 * Applies user drags on the Audio77186 seek bar. While a service is bound the time label follows
 * the drag, but the player seeks only when the activity is playing a playlist.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio77186 activity;
    
    ProgressSeekBarListener2(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes made in code, such as setProgress from the progress updater, arrive with
        // fromUser false and are ignored.
        if(fromUser == true && activity.audioService != null)
        {
        	if (activity.isPlayingPlaylist() == true)
        	{
	            activity.audioService.seekTo(progress);
        	}
        	
        	Audio77186.setCurrentTime(activity, Audio77186.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
