/*
 * Copies AudioService.getPosition into the Audio77123 seek bar and formats it with TimeFormatter
 * for the time text. A position of -1 is passed to the bar unchanged and shown as 0:00. While
 * playing, it posts player.positionUpdater again after 1000 ms. Without a seek bar it calls
 * updateViews instead.
 */
package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class ProgressUpdateRunnable implements Runnable
{

    ProgressUpdateRunnable(Audio77123 owner)
    {
        player = owner;
    }

    public final void run()
    {
        if (player.audioService != null)
        {
            if (player.seekBar != null)
            {
                int i = player.audioService.getPosition();
                if (i != -1)
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                // Once playback stops, nothing is posted again and the chain of updates ends.
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.positionUpdater, 1000L);
            } else
            {
                player.updateViews();
            }
        }
    }

    final Audio77123 player;
}
