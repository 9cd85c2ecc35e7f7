/*
 * Forwards seek bar drags to the playback service and keeps the time label in step with the thumb.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    
    final Audio77132 activity;
    
    SeekBarListener6(Audio77132 context) {
        this.activity = context;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; progress set from code arrives with fromUser false and is
        // ignored.
        if (fromUser && activity.audioService != null) {
            // It seeks only while the playlist is playing, but the time label follows the thumb
            // either way.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
