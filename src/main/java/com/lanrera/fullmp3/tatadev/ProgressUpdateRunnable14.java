/*
 * Copies the audio service position into the seek bar and the elapsed-time label, and reposts
 * progressRunnable one second later while playback continues.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable14 implements Runnable {

    private final Audio77181 player;

    ProgressUpdateRunnable14(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int pos = player.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows "0:00" instead
                // of a formatted -1.
                if (pos != -1) {
                    player.seekBar.setProgress(pos);
                    player.setElapsedTime(Audio77181.formatTime(pos));
                } else {
                    player.seekBar.setProgress(pos);
                    player.setElapsedTime("0:00");
                }

                if (player.audioService.isPlaying() == true) player.seekBar.postDelayed(player.progressRunnable, 1000L);
            } else {
                // Without a seek bar, refreshPlaybackState is called and nothing is reposted.
                Audio77181.refreshPlaybackState();
            }
        }
    }
}
