/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the current-time
 * label in step with the thumb. The touch start and stop callbacks do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener26
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. Programmatic setProgress calls pass fromUser false and are
        // ignored.
        if(fromUser && activity.audioService != null)
        {
            // The seek happens only when this activity's playlist is the one playing. The label is
            // updated either way, so dragging while another playlist plays moves only the display.
            if(activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    SeekBarListener26(Audio77092 owner)
    {
        activity = owner;
    }

    final Audio77092 activity;
}
