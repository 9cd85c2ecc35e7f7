/*
 * Lets a seek-bar drag move Audio77099 playback. Only changes made by the user count, and only
 * while an audio service is bound.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PlaybackSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio77099 player;

    PlaybackSeekListener3(Audio77099 player) {
        this.player = player;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // The service seeks only while it plays this playlist. The time label is updated
            // either way, so a drag during another playlist changes only the text.
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
