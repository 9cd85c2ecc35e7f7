/*
 * Copies the audio service's position into the seek bar and time label. While the service is
 * playing it posts audio.progressUpdater again after 1000 ms, and once playing stops no further
 * post is made.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater5 implements Runnable {
    final Audio77147 audio;

    ProgressUpdater5(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        // Without a seek bar, refreshSeekBar runs instead.
        if (audio.seekBar == null) {
            audio.refreshSeekBar();
            return;
        }
        int pos = audio.audioService.getPosition();
        // A position of -1 shows "0:00", while the bar still receives -1.
        if (pos != -1) {
            audio.seekBar.setProgress(pos);
            audio.setTimeCurrent(TimeFormatter.format(pos));
        } else {
            audio.seekBar.setProgress(pos);
            audio.setTimeCurrent("0:00");
        }
        if (audio.audioService.isPlaying()) {
            audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }
}
