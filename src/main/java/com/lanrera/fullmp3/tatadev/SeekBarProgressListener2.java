/*
 * Handles only user-driven changes while a playback service exists. The service seeks only when
 * isPlayingThisPlaylist holds, while the current-time label is reformatted either way, so dragging
 * while another playlist plays just updates the time text. Start and stop of tracking do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * User scrubbing seeks playback and updates the current-time label.
 */
final class SeekBarProgressListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77127 host;
    
    SeekBarProgressListener2(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserInput) {
        if (fromUserInput && this.host.audioService != null) {
            if (this.host.isPlayingThisPlaylist()) {
                this.host.audioService.seekTo(progress);
            }
            this.host.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
