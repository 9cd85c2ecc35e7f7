/*
 * Applies user drags on the progress SeekBar to audio.audioService and refreshes the elapsed-time
 * label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77091 audio;

    ProgressSeekListener2(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Code-driven progress changes and an unbound service are ignored, so updates from the
        // progress runnable never seek.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.canSeek()) {
                this.audio.audioService.seekTo(progress);
            }
            // The label is updated through access$3000(progress) even when canSeek() refuses, so
            // it follows the thumb.
            Audio77091.access$5600(this.audio, Audio77091.access$3000(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
