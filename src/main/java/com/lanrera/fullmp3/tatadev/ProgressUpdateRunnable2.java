/*
 * Reads the playback position once per run and copies it to the seek bar and the elapsed-time
 * label. The host's progressUpdater is reposted after 1000 ms only while the service is playing,
 * so updates stop by themselves after a pause or stop.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Updates the seek bar and elapsed time text while playback runs.
 */
final class ProgressUpdateRunnable2 implements Runnable {
    
    final Audio77127 host;
    
    ProgressUpdateRunnable2(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        if (this.host.audioService != null) {
            if (this.host.seekBar != null) {
                int progress = this.host.audioService.getPosition();
                // For -1 the bar still receives -1, but the label reads 0:00 instead of a
                // formatted time.
                if (progress != -1) {
                    this.host.seekBar.setProgress(progress);
                    this.host.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.host.seekBar.setProgress(progress);
                    this.host.setCurrentTime("0:00");
                }
                
                if (this.host.audioService.isPlaying()) {
                    this.host.seekBar.postDelayed(this.host.progressUpdater, 1000L);
                }
            } else {
                this.host.updateViews();
            }
        }
    }
}
