package com.lanrera.fullmp3.tatadev;

/**
 * Pushes the playback position to the seek bar and time text. It reposts itself every 1000 ms
 * while playing.
 */
final class ProgressUpdateRunnable10 implements Runnable
{
  //-----------------------------------------------------------------------
  public void run()
  {
    // Update the playback progress display.
    if (activity.audioService != null)
    {
      if (activity.seekBar != null)
      {
        int curPos = activity.audioService.getPosition();
        // -1 means no position is known. The bar is still given -1, but the text shows "0:00".
        if (curPos != -1)
        {
          activity.seekBar.setProgress(curPos);
          Audio77171.showCurrentTime(activity, Audio77171.formatTime(curPos));
        }
        else
        {
          activity.seekBar.setProgress(curPos);
          Audio77171.showCurrentTime(activity, "0:00");
        }

        // Reschedule the next runnable.
        if (activity.audioService.isPlaying())
        {
          // Stops rescheduling once playback stops. seekUpdater must be posted again from
          // elsewhere to restart.
          activity.seekBar.postDelayed(activity.seekUpdater, 1000);
        }
      }
      else
      {
        // With no seek bar there is no position update and no repost; updateSeekBar runs instead.
        activity.updateSeekBar();
      }
    }
  }

  //-----------------------------------------------------------------------
  ProgressUpdateRunnable10(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
