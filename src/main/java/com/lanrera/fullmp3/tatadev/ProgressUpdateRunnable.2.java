/*
 * Polls the playback service's position, writes it into progressBar and the time label, and posts
 * audio.progressUpdater on the bar again after 1000 ms while the service is playing, so polling
 * stops once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable implements Runnable {
    final Audio77091 audio;

    ProgressUpdateRunnable(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.audio.audioService != null) {
            // With no bar, access$3900 runs and nothing is rescheduled.
            if (this.audio.progressBar == null) {
                Audio77091.access$3900();
                return;
            }
            int elapsed = this.audio.audioService.getPosition();
            // A position of -1 is still written to the bar, but the label shows "0:00" instead of
            // formatting it.
            if (elapsed != -1) {
                this.audio.progressBar.setProgress(elapsed);
                Audio77091.access$5600(this.audio, Audio77091.access$3000(elapsed));
            } else {
                this.audio.progressBar.setProgress(elapsed);
                Audio77091.access$5600(this.audio, "0:00");
            }
            if (this.audio.audioService.isPlaying()) {
                this.audio.progressBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
        }
    }
}
