/*
 * Seeks playback when the user drags the bar and keeps the time label in step; progress changes
 * made by code are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener8 implements SeekBar.OnSeekBarChangeListener {

    final Audio77075 activity;

    ProgressSeekListener8(Audio77075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.service != null) {
            // Seeks only when the activity reports it is ready, but the time text follows the
            // thumb either way.
            if (activity.isReady()) {
                activity.service.seekTo(progress);
            }
            String currentTime = Audio77075.formatTime(progress);
            Audio77075.setTimeText(activity, currentTime);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
