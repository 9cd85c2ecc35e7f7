/*
 * Repeating UI runnable that copies the player position into the seek bar and the current-time
 * text. While the player is playing it reposts activity.positionUpdater every 1000 ms, and it
 * stops rescheduling once playback stops. If there is no seek bar it calls updateSeekBar instead.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77145ProgressUpdater
    implements Runnable
{

    Audio77145ProgressUpdater(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    public final void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 shows as 0:00, while the bar still receives -1.
                if (i != -1)
                {
                    activity.seekBar.setProgress(i);
                    Audio77145.showCurrentTime(activity, Audio77145.formatTime(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    Audio77145.showCurrentTime(activity, "0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                return;
            }
            activity.updateSeekBar();
        }
    }

    private final Audio77145 activity;
}
