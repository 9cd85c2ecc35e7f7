/*
 * Copies the audio service position into the Audio77122 seek bar and time text. While the service
 * is playing, it posts player.positionUpdater again after 1000 ms, so updates repeat once a
 * second. A position of -1 is passed to the bar unchanged and shown as 0:00. With no seek bar, it
 * calls Audio77122.access$3900 instead.
 */
package com.lanrera.fullmp3.tatadev;

final class PlayerProgressUpdater implements Runnable {
    final Audio77122 player;

    PlayerProgressUpdater(Audio77122 audio77122) {
        player = audio77122;
    }

    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getCurrentPosition();
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    Audio77122.access$5600(player, Audio77122.access$3000(i));
                } else {
                    player.seekBar.setProgress(i);
                    Audio77122.access$5600(player, "0:00");
                }
                // When playback has stopped, nothing is posted again and the updates end.
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.positionUpdater, 1000L);
            } else {
                Audio77122 audio77122 = player;
                Audio77122.access$3900();
            }
        }
    }
}
