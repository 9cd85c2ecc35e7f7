/*
 * Seek bar listener in which only user-driven changes with a service present take effect. Progress
 * is used directly as the seek position and sent to the service only while isPlaylistPlaying,
 * while the time label updates either way. Touch start and stop do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener25
        implements SeekBar.OnSeekBarChangeListener {

    final Audio77087 activity;

    SeekBarListener25(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // If request comes from user, notify the service
        // then update the UI
        if (fromUser && activity.audioService != null) {
            int seekTo = progress;

            // Outside playlist playback the label still moves to the dragged time, but no seek is
            // sent.
            if (activity.isPlaylistPlaying()) {
                activity.audioService.seekTo(seekTo);
            }

            String timeStr = TimeFormatter.format(seekTo);
            activity.setCurrentTime(timeStr);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
