/*
 * Handles seek-bar drags for Audio77168. A user change moves the service's playhead when the
 * service plays this activity's playlist, and updates the time label whenever a service is bound.
 * Touch start and stop do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener16 implements SeekBar.OnSeekBarChangeListener {

    final Audio77168 audio;

    SeekBarListener16(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // fromUser is false for setProgress calls, such as those from the progress updater, so
        // they never seek the service back.
        if (fromUser)
        {
            if (audio.audioService != null) {
                // move playhead to given position
                if (audio.isServicePlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                // let time indicator follow dragging
                Audio77168.setCurrentTime(audio,Audio77168.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
