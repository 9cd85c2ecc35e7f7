/*
 * Copies the audio service's position onto the seek bar and time label, and reposts
 * player.positionUpdater every 1000 ms while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerProgressUpdater3 implements Runnable {
    final Audio77102 player;

    PlayerProgressUpdater3(Audio77102 audio) {
        this.player = audio;
    }

    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getCurrentPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // a formatted -1.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.updateCurrentTime(this.player.formatTime(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    this.player.updateCurrentTime("0:00");
                }
                // The repost happens only while playing, so pausing ends the loop.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar it refreshes the controls instead and does not repost.
                Audio77102 audio = this.player;
                audio.refreshControls();
            }
        }
    }
}
