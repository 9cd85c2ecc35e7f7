/*
 * Copies the audio service's position onto the seek bar and time label, and reposts
 * player.positionUpdater every 1000 ms while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class SecondPlayerProgressTicker implements Runnable {
    final Audio77103 player;

    SecondPlayerProgressTicker(Audio77103 audio) {
        this.player = audio;
    }

    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 rather than
                // a formatted -1.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime("0:00");
                }
                // The repost happens only while playing, so pausing ends the loop.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar it calls updateSeekBar instead and does not repost.
                Audio77103 audio = this.player;
                audio.updateSeekBar();
            }
        }
    }
}
