/*
 * Handles user drags on the seek bar. It seeks the player when this playlist is playing and
 * updates the time label either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener23 implements SeekBar.OnSeekBarChangeListener {
    final Audio77071 activity;

    SeekBarListener23(Audio77071 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setProgress calls, so programmatic updates cause no seek.
        if ((fromUser) && (activity.audioService != null)) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
