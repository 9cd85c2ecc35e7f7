package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77145SeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio77145SeekListener(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    /**
     * Only user changes (fromUser) act. The player seeks only if the current playlist is playing,
     * but the time text updates either way.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            Audio77145.showCurrentTime(activity, Audio77145.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    private final Audio77145 activity;
}
