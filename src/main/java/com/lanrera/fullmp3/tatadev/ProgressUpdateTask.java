/*
 * Updates the seek bar and elapsed-time label from the player position. While playing it reposts
 * itself one second later, so the loop stops once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask implements Runnable {
    final Audio77114 activity;

    ProgressUpdateTask(Audio77114 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.playerService != null) {
            // With no progress bar it falls back to a full display refresh and does not
            // reschedule.
            if (this.activity.progressBar == null) {
                Audio77114.refreshDisplay();
            } else {
                int pos = this.activity.playerService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows "0:00" instead.
                if (pos != -1) {
                    this.activity.progressBar.setProgress(pos);
                    Audio77114.updateTimeLabel(activity, Audio77114.formatTime(pos));
                } else {
                    this.activity.progressBar.setProgress(pos);
                    Audio77114.updateTimeLabel(activity, "0:00");
                }

                if (this.activity.playerService.isPlaying()) {
                    // Reschedules through the activity's progressUpdater field after 1000 ms.
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                }

            }
        }
    }
}
