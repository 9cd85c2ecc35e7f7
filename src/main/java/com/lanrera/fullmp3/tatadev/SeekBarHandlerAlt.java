/*
 * Reacts only to user drags: it seeks the service when the activity is playing its playlist, and
 * always shows the thumb position as the current time via TimeFormatter. Changes set by code and
 * touch start or stop do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarHandlerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio77061 activity;

    SeekBarHandlerAlt(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                        final boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
