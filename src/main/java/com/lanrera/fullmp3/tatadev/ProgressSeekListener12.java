/*
 * Lets a seek-bar drag move Audio77100 playback, reacting only to user changes and only with an
 * audio service bound.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener12 implements SeekBar.OnSeekBarChangeListener {

    final Audio77100 player;

    ProgressSeekListener12(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // Seeking happens only while the service plays this playlist, but the time label is
            // rewritten on every user drag.
            if (this.player.isPlaylistServicePlaying()) {
                this.player.audioService.seekTo(progress);
            }
            Audio77100.setCurrentTime(this.player, Audio77100.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
