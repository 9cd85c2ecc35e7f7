/*
 * Copies the audio service's playback position to the seek bar and time label, and reposts
 * activity.progressUpdater every second while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class PlaybackProgressRunnable implements Runnable
{
    final Audio77125                 activity;
    
    PlaybackProgressRunnable(Audio77125  parentActivity)
    {
        activity = parentActivity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	if (activity.audioService != null)
    	{
    		if (activity.seekBar != null)
    		{
	    		int progress = activity.audioService.getPosition();
	    		
	    		// A position of -1 is still passed to setProgress, but the label shows 0:00
	    		// instead of a formatted time.
	    		if (progress != -1)
	    		{
	    			activity.seekBar.setProgress(progress);
	    			activity.setCurrentTime(TimeFormatter.format(progress));
	    		}
	    		else
	    		{
	    			activity.seekBar.setProgress(progress);
	    			activity.setCurrentTime("0:00");
	    		}
	    		
	    		// Reposting only while playing ends the update loop once playback pauses or stops.
	    		if (activity.audioService.isPlaying())
	    			activity.seekBar.postDelayed(activity.progressUpdater, 1000);
    		}
    		else
    			activity.updateControls();
    	}
    }
}
