/*
 * Moves playback to the dragged position and updates the elapsed-time label when the user drags
 * the progress bar.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio77170 player;

    ProgressSeekListenerAlt(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touches by the user count, and a bound service is required.
        if (fromUser && this.player.audioService != null) {
            // The service seeks only while it is playing this playlist; the label follows the drag
            // even when it is not.
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            Audio77170.setCurrentTime(this.player, Audio77170.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
