/*
 * Acts only on seek bar changes made by the user while a playback service exists. The service
 * seeks only when it is playing this playlist. The current-time label follows the thumb either
 * way, so dragging over another playlist's track just updates the label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {
    final Audio77130 audio;

    SeekBarListener22(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            Audio77130.setCurrentTime(audio, Audio77130.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
