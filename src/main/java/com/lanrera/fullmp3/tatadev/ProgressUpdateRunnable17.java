/*
 * Copies the playback position from the service into the seek bar and time label, then reposts
 * itself on the seek bar one second later while the service is playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable17
    implements Runnable
{
    final Audio77189 activity;

    ProgressUpdateRunnable17(Audio77189 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (this.activity.audioService != null)
        {
            if (this.activity.seekBar != null)
            {
                int position = this.activity.audioService.getPosition();
                // For -1, the label reads "0:00" instead of a formatted time, and the bar is still
                // set to -1.
                if (position != -1)
                {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeString(Audio77189.formatTime(position));
                }
                else
                {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeString("0:00");
                }
                // Once playback stops, or when the seek bar is null, no repost happens and updates
                // cease until the runnable is posted again.
                if (this.activity.audioService.isPlaying())
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
            else
            {
                Audio77189.isLoggingEnabled();
            }
        }
    }
}
