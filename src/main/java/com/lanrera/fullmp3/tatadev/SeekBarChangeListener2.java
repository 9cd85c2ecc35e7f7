/*
 * Seeks the player as the user drags the seek bar and shows the dragged time in the label.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements
        android.widget.SeekBar.OnSeekBarChangeListener

{

    SeekBarChangeListener2(Audio77179 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int i, boolean fromUser) {
        // Changes made by setProgress from code are ignored. For an unseekable item the label
        // still updates but no seek happens.
        if (fromUser && activity.audioService != null) {
            if (activity.isSeekable())
                activity.audioService.seekTo(i);
            Audio77179.setTimeLabel(activity, Audio77179.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }

    final Audio77179 activity;
}
