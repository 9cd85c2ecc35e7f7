/*
 * Reacts only to user drags while a playback service is attached. The service seeks only when the
 * host's playlist is the one playing. The elapsed-time text is updated in either case through the
 * host's static helpers, so scrubbing a playlist that is not playing moves the label but not
 * playback.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * Handles seek scrubbing for progress and elapsed time.
 */
final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
    
    final Audio77126 host;
    
    ProgressChangeListener(Audio77126 host) {
        this.host = host;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
        if (fromUser && this.host.audioService != null) {
            if (this.host.isPlaylistPlaying()) {
                this.host.audioService.seekTo(newProgress);
            }
            Audio77126.showCurrentTime(host, Audio77126.formatTime(newProgress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
