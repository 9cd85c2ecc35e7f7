/*
 * Turns user drags on the progress bar into seeks and current time updates, and ignores changes
 * set from code.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {

  final Audio77166 activity;

  ProgressSeekListener4(final Audio77166 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

    if (fromUser && activity.audioService != null) {
      // A seek is sent only when the service is playing this playlist, but the time text follows
      // the thumb either way.
      if (activity.isServicePlayingPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      // Formatted by TimeFormatter from the raw progress value.
      activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}

}
