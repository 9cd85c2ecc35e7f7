/*
 * Seek bar listener that reacts only to user drags while the activity has a playback service.
 * Other progress changes are ignored, and touch start and stop do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener6
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio77188 activity;

    ProgressSeekListener6(Audio77188 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && (this.activity.audioService != null))
        {
            // The service seeks only when isPlayingPlaylist() holds, but the time label follows
            // the drag either way.
            if (this.activity.isPlayingPlaylist())
                this.activity.audioService.seekTo(progress);
            this.activity.setCurrentTime(TimeFormatter.format(progress));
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
