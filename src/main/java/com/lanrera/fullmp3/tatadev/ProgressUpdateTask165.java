/*
 * Refreshes the seek bar and the current-time text from the playback service's position. While the
 * service is playing it reposts activity.positionUpdater one second later, so the loop ends by
 * itself once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask165
    implements Runnable
{

    ProgressUpdateTask165(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00 instead
                // of a formatted -1.
                if(i != -1)
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
            {
                // Without a seek bar it defers to updateSeekBar and does not repost; without a
                // service it does nothing.
                activity.updateSeekBar();
            }
    }

    final Audio77165 activity;
}
