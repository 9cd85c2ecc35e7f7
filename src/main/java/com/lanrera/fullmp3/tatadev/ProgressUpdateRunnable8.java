/*
 * Copies the service's position into the seek bar and time label, then posts the activity's
 * progressUpdater again after 1000 ms while the service reports playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable8 implements Runnable {

  final Audio77167 activity;

  ProgressUpdateRunnable8(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {

    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        final int position = activity.audioService.getPosition();
        // A position of -1 still goes to the bar, but the label shows "0:00".
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setProgressLabel(Audio77167.progressTimeStringFromInt(position));
        } else {
          activity.seekBar.setProgress(position);
          activity.setProgressLabel("0:00");
        }

        if (activity.audioService.isPlaying()) {
          // Once the service stops playing, no further update is scheduled.
          activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
      } else {
        // With no seek bar, the static control update runs instead and nothing is reposted.
        Audio77167.updatePlayerControls();
      }
    }
  }
}
