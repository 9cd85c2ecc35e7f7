/*
 * Copies the service's playback position into the Audio77186 seek bar and time label. It reposts
 * activity.progressRunnable after 1000 ms only while playing, so the refresh loop stops when
 * playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater10 implements Runnable
{
    final Audio77186 activity;
    
    ProgressUpdater10(Audio77186 activity)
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
            // A position of -1 is still written to the seek bar, but the label shows 0:00 instead
            // of a formatted time.
            if(position != -1)
            {
                activity.seekBar.setProgress(position);
                Audio77186.setCurrentTime(activity, Audio77186.formatTime(position));
            }
            else
            {
                activity.seekBar.setProgress(position);
                Audio77186.setCurrentTime(activity, "0:00");
            }
            if(activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
        }
        else
        {
            // Without a seek bar it refreshes the playback UI and schedules nothing further.
            Audio77186.refreshPlaybackUi();
        }
    }
}
