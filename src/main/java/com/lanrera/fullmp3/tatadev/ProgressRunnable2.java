/*
 * Updates the seek bar and current-time text from the audio service position, and reposts
 * progressUpdater after 1000 ms while playback continues. Without a seek bar it calls
 * PlayerActivity.updateProgressState instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressRunnable2 implements Runnable {
    final PlayerActivity player;

    ProgressRunnable2(PlayerActivity activity) {
        player = activity;
    }

    @Override
    public final void run() {
        int i;
        if (player.audioService == null) {
            return;
        }
        if (player.seekBar != null) {
            i = player.audioService.getPosition();
            // Position -1 shows "0:00" instead of a formatted time.
            if (i != -1) {
                player.seekBar.setProgress(i);
                PlayerActivity.setCurrentTimeText(player, PlayerActivity.formatTime(i));
            } else {
                player.seekBar.setProgress(i);
                PlayerActivity.setCurrentTimeText(player, "0:00");
            }
            if (player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.progressUpdater, 1000L);
            }
        } else {
            PlayerActivity.updateProgressState();
        }
    }
}
