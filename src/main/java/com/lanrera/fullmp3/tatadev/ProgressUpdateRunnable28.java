/*
 * Copies the service's playback position to the Audio77100 seek bar and time label. While playing,
 * it posts player.seekUpdater again on the seek bar.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable28 implements Runnable {

    final Audio77100 player;

    ProgressUpdateRunnable28(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no service bound nothing happens and nothing is reposted.
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    Audio77100.setCurrentTime(this.player, Audio77100.formatTime(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    Audio77100.setCurrentTime(this.player, "0:00");
                }
                // Keep updating once a second while playing
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000L);
                    return;
                }
                return;
            }
            // Without a seek bar, the controls are refreshed instead and no further update is
            // scheduled.
            this.player.refreshSeekBar();
        }
    }
}
