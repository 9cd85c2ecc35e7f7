/*
 * Refreshes the progress bar and elapsed time from the playback service, and reschedules itself
 * once a second while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio77170 player;

    ProgressUpdateRunnable9(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getPosition();
                // A position of -1 shows "0:00" in the label. The bar still receives -1 as its
                // progress.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    Audio77170.setCurrentTime(this.player, Audio77170.formatTime(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    Audio77170.setCurrentTime(this.player, "0:00");
                }
                // The loop stops as soon as playback is not running; something else has to post
                // the updater again to restart it.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar there is nothing to update, so updateSeekBar is called instead
            // and no repeat is scheduled.
            this.player.updateSeekBar();
        }
    }
}
