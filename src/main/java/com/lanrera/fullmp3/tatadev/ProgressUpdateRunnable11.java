/*
 * Copies the player's position into the seek bar and the time text. While playing, it reposts the
 * owner's progressUpdater one second later.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable11 implements Runnable {
    private final Audio77174 audio;

    ProgressUpdateRunnable11(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int currentTime = audio.audioService.getPosition();
                // A position of -1 means none: the bar still receives -1 and the text shows 0:00.
                if (currentTime != -1) {
                    audio.seekBar.setProgress(currentTime);
                    audio.setCurrentTime(TimeFormatter.format(currentTime));
                } else {
                    audio.seekBar.setProgress(currentTime);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Once playback stops or pauses, nothing reposts, so the updates end until
                    // progressUpdater is posted again.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                // With no seek bar yet, updateSeekBar is called instead.
                audio.updateSeekBar();
            }
        }
    }
}
