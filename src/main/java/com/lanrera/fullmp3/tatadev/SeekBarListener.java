/*
 * Seeks the player while the user drags the seek bar and keeps the time label in step; touch start
 * and stop do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77114 activity;

    SeekBarListener(Audio77114 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress set from code, such as the progress updater's setProgress, has fromUser false
        // and is skipped, so it never causes a seek.
        if (fromUser && this.activity.playerService != null) {
            if (this.activity.isSeekAllowed()) {
                this.activity.playerService.seekTo(i);
            }

            // The label follows the drag even when isSeekAllowed refuses the seek.
            Audio77114.updateTimeLabel(activity, Audio77114.formatTime(i));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
