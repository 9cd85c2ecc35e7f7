/*
 * Seeks playback when the user drags the seek bar, and updates the elapsed-time label to match.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener19
implements SeekBar.OnSeekBarChangeListener {
    final Audio77182 activity;

    SeekBarListener19(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out setProgress calls made by the progress updater, so those never
        // trigger a seek.
        if(fromUser && this.activity.audioService != null) {
            if(this.activity.isPlaylistPlaying()) {
                this.activity.audioService.seekTo(progress);
            }

            // The label follows the drag even when isPlaylistPlaying is false and no seek is made.
            this.activity.setElapsedTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
