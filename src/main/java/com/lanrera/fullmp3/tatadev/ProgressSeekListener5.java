/*
 * Lets the user drag the progress bar to seek within the current track and shows the new time as
 * the bar moves.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {
    final Audio77169 player;

    ProgressSeekListener5(Audio77169 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the progress updater's, are ignored here, which avoids
        // seeking back to the same position.
        if (fromUser && this.player.audioService != null) {
            // Seeking happens only if the service is playing this screen's playlist, but the time
            // label updates either way.
            if (this.player.isServicePlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
