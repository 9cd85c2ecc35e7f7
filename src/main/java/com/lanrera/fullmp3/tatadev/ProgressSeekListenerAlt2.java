/*
 * Handles seek bar changes made by the user while a playback service exists; programmatic progress
 * updates and touch start or stop events are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio77189 activity;

    ProgressSeekListenerAlt2(Audio77189 audio77189)
    {
        activity = audio77189;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            // Seeking is skipped unless isPlayingPlaylist() is true, yet the label is still set
            // from the dragged progress via formatTime.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeString(Audio77189.formatTime(progress));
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
