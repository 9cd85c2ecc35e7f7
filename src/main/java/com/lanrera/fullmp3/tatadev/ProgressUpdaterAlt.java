package com.lanrera.fullmp3.tatadev;

// Updates the seek bar and the current time display from the service's playback position.
final class ProgressUpdaterAlt implements Runnable {

    final Audio77169 audio;

    ProgressUpdaterAlt(Audio77169 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service nothing is updated or reposted, so the loop ends.
        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int progress = audio.audioService.getPosition();
            // -1 means no position. The bar still gets -1 and the time reads "0:00".
            if (progress != -1) {
                audio.seekBar.setProgress(progress);
                audio.setCurrentTime(TimeFormatter.format(progress));
            } else {
                audio.seekBar.setProgress(progress);
                audio.setCurrentTime("0:00");
            }

            // Reposts every 1000 ms only while playing. Otherwise the loop stops until run again.
            if (audio.audioService.isPlaying()) {
                // we're still playing, check again in a bit
                audio.seekBar.postDelayed(audio.positionUpdater, 1000);
            }
        } else {
                // Without a seek bar there is no repost; the playback UI is refreshed instead.
                audio.updateSeekBar();
        }

    }
}
