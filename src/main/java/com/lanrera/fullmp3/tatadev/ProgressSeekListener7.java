/*
 * Handles user drags on the seek bar. It seeks the service only while the player is on its current
 * playlist, and always sets the time label from Audio77069.getTypeName(progress). Programmatic
 * changes, and drags while no service is bound, are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio77069 player;

    ProgressSeekListener7(Audio77069 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }

            this.player.setCurrentTimeText(Audio77069.getTypeName(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
