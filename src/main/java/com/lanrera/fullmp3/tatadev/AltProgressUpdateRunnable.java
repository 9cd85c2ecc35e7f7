/*
 * Copies the playback position into the seek bar and the current-time label. While the service is
 * playing, it reposts seekBarUpdater on the seek bar every 1000 ms.
 */
package com.lanrera.fullmp3.tatadev;

final class AltProgressUpdateRunnable implements Runnable {
    final Audio77132 activity;

    AltProgressUpdateRunnable(Audio77132 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTime("0:00");
                }
                // Once playback is no longer playing, nothing is reposted, so updates stop until
                // something posts the runnable again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000);
                }
            } else {
                // With no seek bar yet, the runnable only asks the activity to rebuild its views.
                this.activity.updateViews();
            }
        }
    }
}
