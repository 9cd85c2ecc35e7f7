/*
 * Runnable that copies the service's playback position into the seek bar and time label, reposting
 * itself every 1000 ms while the service is playing; once playback stops, it stops reposting.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77151ProgressUpdater implements Runnable {
    final Audio77151 player;

    Audio77151ProgressUpdater(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (this.player.audioService == null) {
            return;
        }

        if (this.player.seekBar != null) {
            int position = this.player.audioService.getPosition();
            // A position of -1 is shown as "0:00", while the bar still receives -1.
            if (position != -1) {
                this.player.seekBar.setProgress(position);
                this.player.setTimeCurrent(TimeFormatter.format(position));
            } else {
                this.player.seekBar.setProgress(position);
                this.player.setTimeCurrent("0:00");
            }

            if (this.player.audioService.isPlaying()) {
                this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
            }
        } else {
            // Without a seek bar, it calls updateSeekBar and does not repost.
            this.player.updateSeekBar();
        }
    }
}
