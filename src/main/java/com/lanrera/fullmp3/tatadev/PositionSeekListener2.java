/*
 * Handles user drags on the position seek bar. It seeks the service only while the player is on
 * its current playlist, but always sets the time label from the dragged progress. Programmatic
 * changes, and drags while no service is bound, are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PositionSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77070 player;

    PositionSeekListener2(Audio77070 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }

            this.player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
