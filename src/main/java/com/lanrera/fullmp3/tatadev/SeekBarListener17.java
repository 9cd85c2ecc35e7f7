/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the shown time in
 * step. Changes made from code, such as the periodic progress updates, arrive with fromUser false
 * and are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener17 implements SeekBar.OnSeekBarChangeListener
{
  //-----------------------------------------------------------------------
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Jump to the correct playback position.
    if (fromUser && (activity.audioService != null))
    {
      // When the playlist is not playing, no seek is made, but the time label below still follows
      // the thumb. It can then show a position the player is not at.
      if (activity.isPlaylistPlaying())
      {
        // Only change the playback position in the player.
        int curPos = progress;
        activity.audioService.seekTo(curPos);
      }
      // progress is used directly as the position. This is the same unit ProgressUpdateRunnable10
      // takes from getPosition and passes to setProgress.
      Audio77171.showCurrentTime(activity, Audio77171.formatTime(progress));
    }
  }

  //-----------------------------------------------------------------------
  public void onStartTrackingTouch(SeekBar seekBar) { }

  //-----------------------------------------------------------------------
  public void onStopTrackingTouch(SeekBar seekBar) { }

  //-----------------------------------------------------------------------
  SeekBarListener17(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
