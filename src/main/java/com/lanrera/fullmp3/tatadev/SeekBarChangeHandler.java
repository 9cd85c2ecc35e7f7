/*
 * Applies user drags on Audio77177's seek bar. A change with fromUser false, as from setProgress,
 * is ignored, so progress updates made by code never cause a seek. While a service is set, the
 * service seeks only if isPlayingPlaylist() is true, but the time text follows the bar either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    final Audio77177 activity;

    SeekBarChangeHandler(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

        if (fromUser && activity.audioService != null) {

            if (activity.isPlayingPlaylist()) { activity.audioService.seekTo(progress); }

            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }


    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
