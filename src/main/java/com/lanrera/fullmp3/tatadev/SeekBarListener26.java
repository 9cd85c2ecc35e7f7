package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener26
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user drags act here. Programmatic setProgress calls pass flag false and are
        // ignored.
        if(flag && activity.audioService != null)
        {
            // Seeking applies only to this playlist, but the time text follows the drag either
            // way.
            if(activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    SeekBarListener26(Audio77092 audio77092)
    {
        activity = audio77092;
    }

    final Audio77092 activity;
}
