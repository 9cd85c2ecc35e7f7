package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener15
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener15(Audio77165 owner)
    {
        activity = owner;
    }

    /**
     * Only user drags (fromUser true) act. The update task's setProgress calls arrive with
     * fromUser false and are ignored, so they never seek.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            // The time label follows the drag even when no playlist is active and no seek happens.
            if(activity.isPlaylistActive())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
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

    final Audio77165 activity;
}
