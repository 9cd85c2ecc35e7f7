/*
 * Turns user drags of the seek bar into seeks on the audio service of an Audio77181 activity.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

    private final Audio77181 player;

    SeekProgressListener(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code are ignored. The elapsed label tracks every drag, while seekTo is
        // sent only when the playlist is playing.
        if (fromUser == true && player.audioService != null) {
            if (player.isPlaylistPlaying()) player.audioService.seekTo(progress);
            player.setElapsedTime(Audio77181.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
