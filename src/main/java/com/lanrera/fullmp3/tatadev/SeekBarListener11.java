/*
 * Moves playback to the seek bar position when the user drags the bar, and updates the time label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener11 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio77146 audio;

    SeekBarListener11(Audio77146 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code are ignored. The label updates even when isSeekable is
        // false, so it can show a position playback did not move to.
        if (fromUser && audio.audioService != null) {
            if (audio.isSeekable()) {
                audio.audioService.seekTo(progress);
            }
            Audio77146.setTimeLabel(audio, Audio77146.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
