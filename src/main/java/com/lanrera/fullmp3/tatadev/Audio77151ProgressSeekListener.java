/*
 * Seek bar listener that acts only on user drags. It seeks the service when that service is
 * playing this screen's playlist, and it always updates the time label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77151ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77151 player;

    Audio77151ProgressSeekListener(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            if (this.player.isServicePlayingPlaylist()) {
                // progress is passed unscaled, so the bar's range must use the same unit as the
                // service position.
                this.player.audioService.seekTo(progress);
            }
            this.player.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
