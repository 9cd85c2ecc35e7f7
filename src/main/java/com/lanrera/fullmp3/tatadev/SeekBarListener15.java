package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener15
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener15(Audio77165 audio77165)
    {
        activity = audio77165;
    }

    /**
     * Only user drags (flag true) act. The update task's setProgress calls arrive with flag false
     * and are ignored, so they never seek.
     */
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && activity.audioService != null)
        {
            // The time label follows the drag even when no playlist is active and no seek happens.
            if(activity.isPlaylistActive())
                activity.audioService.seekTo(i);
            activity.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio77165 activity;
}
