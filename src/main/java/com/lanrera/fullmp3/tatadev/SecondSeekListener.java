package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SecondSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77103 player;

    SecondSeekListener(Audio77103 audio) {
        this.player = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags (z true) act here, so the ticker's own setProgress calls never trigger a
        // seek.
        if (z && this.player.audioService != null) {
            // The service seeks only for this playlist, but the label follows the drag either way.
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(i);
            }
            this.player.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
