/*
 * Seek bar listener for an Audio77174 screen that handles only user moves. It seeks the player
 * while playback is active and always updates the time text.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77174SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio77174 audio;

    Audio77174SeekBarListener(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls carry fromUser false, so they never seek; with no
        // service, user moves are ignored too.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaybackActive()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
