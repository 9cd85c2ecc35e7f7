/*
 * Copies the service's playback position into the progress bar and the time label. While the
 * service is playing, it posts activity.seekUpdater on the bar to run again 1000 ms later.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable20 implements Runnable {
    final Audio77070 activity;

    ProgressUpdateRunnable20(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int position;
        if (this.activity.audioService != null) {
            if (this.activity.progressBar != null) {
                position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.progressBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }

                if (this.activity.audioService.isPlaying()) {
                    this.activity.progressBar.postDelayed(this.activity.seekUpdater, (long) 1000);
                }
            } else {
                // With no progress bar, it calls updateSeekBar instead and posts nothing.
                this.activity.updateSeekBar();
            }

        }
    }
}
