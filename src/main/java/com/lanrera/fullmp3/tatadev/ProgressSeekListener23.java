/*
 * Turns user drags on the progress bar into seeks and time label updates, and ignores changes set
 * from code.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener23 implements SeekBar.OnSeekBarChangeListener {

  final Audio77167 activity;

  ProgressSeekListener23(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

    if (fromUser && activity.audioService != null) {
      // A seek is sent only when the service is playing this playlist, but the label follows the
      // thumb either way.
      if (activity.isServicePlayingPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      // The label is formatted from the same progress value passed to seekTo.
      activity.setProgressLabel(Audio77167.progressTimeStringFromInt(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}

}
