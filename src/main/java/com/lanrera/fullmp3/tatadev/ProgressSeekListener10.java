/*
 * Reacts only to user drags of the seek bar: the time text follows the thumb, and the audio
 * service seeks only while isPlayingPlaylist is true.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener10 implements SeekBar.OnSeekBarChangeListener {
    final Audio77086 activity;

    ProgressSeekListener10(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, with fromUser false, is ignored here.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
