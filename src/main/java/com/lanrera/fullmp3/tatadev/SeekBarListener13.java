/*
 * Seeks playback when the user drags the Audio77158 seek bar and updates the time label to match.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {
    final Audio77158 activity;

    SeekBarListener13(Audio77158 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean touchInitiated) {
        // touchInitiated is false for setProgress calls from code, so periodic progress updates
        // never cause a seek.
        if (touchInitiated) {
            AudioService tmpAudioService = this.activity.audioService;
            if (tmpAudioService != null) {
                // Seeks only when the service is on the activity's playlist, but the time label
                // follows the drag either way.
                if (this.activity.isServiceOnPlaylist()) {
                    this.activity.audioService.seekTo(progress);
                }
                this.activity.setTimeCurrent(TimeFormatter.format(progress));
            }
        }
    }

    /**
     * Touch start and stop need no handling, because seeking happens on each change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
