/*
 * Copies the service's playback position into the seek bar and the current-time label. It reposts
 * itself after 1000 ms only while the service is playing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio77130 audio;

    ProgressUpdateRunnable3(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            int position;
            if (audio.seekBar != null) {
                position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio77130.setCurrentTime(audio, Audio77130.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio77130.setCurrentTime(audio, "0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            } else {
                // With no seek bar, it only syncs playback state and does not reschedule.
                Audio77130.syncPlaybackState();
            }
        }
    }
}
