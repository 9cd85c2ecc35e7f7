/*
 * Handles seek bar changes: user drags update the time text and seek the service only while the
 * current playlist is playing. Programmatic progress updates are ignored, and touch start and stop
 * do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final PlayerActivity player;
    SeekListener2(final PlayerActivity _player){
       player = _player;
        
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The fromUser check keeps the progress updater's own setProgress calls from causing
        // seeks.
        if (fromUser && player.audioService != null)
        {
            if (player.isCurrentPlaylistPlaying())
            {
                player.audioService.seekTo(progress);
            }
            PlayerActivity.setCurrentTimeText(player, PlayerActivity.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
