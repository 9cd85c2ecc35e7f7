/*
 * Handles the user dragging a seek bar on Audio77163: the audio service seeks only when the shown
 * playlist is the one playing, while the time text is updated from the new progress in either
 * case.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * Update position while seeking.
 */
final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

    PlayerSeekListener(Audio77163 a) {
        audio = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code, such as setProgress, are ignored, and so is any change
        // made before the audio service is bound.
        if(fromUser && (audio.audioService != null)) {
            if (audio.isPlayingCurrentPlaylist())
                audio.audioService.seekTo(progress);

            Audio77163.access$5600(audio, Audio77163.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    final com.lanrera.fullmp3.tatadev.Audio77163 audio;
}
