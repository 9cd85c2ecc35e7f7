/*
 * Refreshes the seek bar and elapsed-time label from the service position. While playing, it
 * reposts the activity's progressUpdater one second later, so updates repeat until playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask6 implements Runnable {
    final Audio77159 activity;

    ProgressUpdateTask6(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 shows as 0:00, though the bar is still given -1.
                if (progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    Audio77159.access$5600(this.activity, Audio77159.access$3000(progress));
                } else {
                    this.activity.seekBar.setProgress(progress);
                    Audio77159.access$5600(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, (long) 1000);
                    return;
                }
                return;
            }
            // With a service but no seek bar, access$3900 runs instead and nothing is rescheduled.
            Audio77159.access$3900();
        }
    }
}
