/*
 * Handles only changes made by the user. It seeks the playback service when the activity reports
 * the stream seekable, and updates the current-time text from the thumb position even when no seek
 * happens. Changes set by code, and the start and stop of touches, are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio77060 activity;

    SeekBarHandler(final Audio77060 activity) {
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
            if (activity.isSeekable()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTime(Audio77060.formatTime(progress));
        }
    }
}
