/*
 * Seeks the audio service to the bar's progress when the user moves it, and shows that position in
 * the time label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class VolumeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio77147 audio;

    VolumeSeekListener(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves count. The label changes even when isPlaybackActive is false and no seek
        // takes place.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaybackActive()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
