package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77145SeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio77145SeekListener(Audio77145 audio77145)
    {
        super();
        activity = audio77145;
    }

    /**
     * Only user changes (flag) act. The player seeks only if the current playlist is playing, but
     * the time text updates either way.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if (flag && activity.audioService != null)
        {
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(i);
            Audio77145.showCurrentTime(activity, Audio77145.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    private final Audio77145 activity;
}
