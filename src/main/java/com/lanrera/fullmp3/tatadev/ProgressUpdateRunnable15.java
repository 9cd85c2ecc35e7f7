/*
 * Refreshes the seek bar and elapsed-time label from the service's playback position, and keeps
 * rescheduling itself every second while playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable15
implements Runnable {
    final Audio77182 activity;

    ProgressUpdateRunnable15(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes into the seek bar as -1, but the label shows "0:00"
                // instead of a formatted time.
                if(position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedTime(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedTime("0:00");
                }

                // The loop stops by itself once playback stops, since the runnable is reposted
                // only while playing.
                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            }
            else {
                // With no seek bar, updateSeekBar is called instead of updating progress.
                this.activity.updateSeekBar();
            }
        }
    }
}
