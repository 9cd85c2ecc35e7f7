/*
 * Copies the service's playback position into the Audio77188 seek bar and time label. It reposts
 * activity.progressRunnable after 1000 ms only while playing, so the refresh loop stops when
 * playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class SecondaryProgressUpdater implements Runnable
{
    final Audio77188 activity;
    
    SecondaryProgressUpdater(Audio77188 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        if(activity.audioService == null) return;
        
        if(activity.seekBar != null)
        {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label reads 0:00 rather than a
            // formatted time.
            if(position != -1)
            {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            if(activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        }
        else
        {
            // Without a seek bar it calls updateSeekBar and schedules nothing.
            activity.updateSeekBar();
        }
    }
}
