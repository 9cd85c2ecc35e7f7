/*
 * Turns user drags of the seek bar into seeks. Only user-made changes with a bound player count.
 * The player seeks only when this activity's playlist is the one playing, but the time text
 * follows the thumb either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener8 implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio77141 activity;

    SeekBarListener8(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isCurrentPlaylistPlaying())
                activity.audioService.seekTo(i);
            Audio77141.setCurrentTimeText(activity, Audio77141.formatTime(i));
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
}
