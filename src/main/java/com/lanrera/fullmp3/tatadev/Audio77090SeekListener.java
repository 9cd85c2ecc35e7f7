/*
 * Turns user drags on the playback SeekBar into seeks on audio.audioService and keeps the shown
 * elapsed time in step.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77090SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77090 audio;

    Audio77090SeekListener(Audio77090 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code has fromUser false and is ignored, so updates pushed to the bar
        // never seek back; with no service bound nothing happens.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlaylistPlaying()) {
                this.audio.audioService.seekTo(progress);
            }
            // The time label follows the drag even when isPlaylistPlaying() refuses the seek.
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
