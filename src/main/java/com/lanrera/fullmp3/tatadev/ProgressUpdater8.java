package com.lanrera.fullmp3.tatadev;

// Updates the seek bar and the current time display from the service's playback position.
final class ProgressUpdater8 implements Runnable {

    final Audio77168 audio;

    ProgressUpdater8(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service, nothing is updated and nothing is reposted, so the update loop ends.
        if (audio.audioService == null) {
            return;
        }

        if (audio.seekBar != null) {
            int progress = audio.audioService.getPlaybackPosition();
              // -1 means no position. The bar still receives -1 and the time shows "0:00".
              if (progress != -1) {
                audio.seekBar.setProgress(progress);
                Audio77168.setCurrentTime(audio,Audio77168.formatTime(progress));
              } else
                {
                audio.seekBar.setProgress(progress);
                Audio77168.setCurrentTime(audio,"0:00");
              }

            // Reposts every 1000 ms only while playing. After that the loop stops until something
            // runs it again.
            if (audio.audioService.isPlaying()) {
                // we're still playing, check again in a bit
                audio.seekBar.postDelayed(audio.positionUpdater, 1000);
            }
        } else {
                // Without a seek bar there is no repost; the playback UI is refreshed instead.
                Audio77168.refreshPlaybackUi();
        }

    }
}
