package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SecondSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77103 player;

    SecondSeekListener(Audio77103 audio) {
        this.player = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags (fromUser true) act here, so the ticker's own setProgress calls never
        // trigger a seek.
        if (fromUser && this.player.audioService != null) {
            // The service seeks only for this playlist, but the label follows the drag either way.
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
