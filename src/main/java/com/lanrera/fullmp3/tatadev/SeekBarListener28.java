/*
 * Reacts only to user drags on the seek bar, and only while a service is bound. The service seeks
 * to the dragged position only if this activity's playlist is the one playing, but the time text
 * is updated either way. Touch start and stop events are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

/**
 * SeekBar change listener.
 */
final class SeekBarListener28 implements SeekBar.OnSeekBarChangeListener {
    final Audio77104 activity;

    SeekBarListener28(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user) {
        // Progress set from code, such as by the progress updater, arrives with from_user false
        // and is skipped, so it never causes a seek.
        if (from_user) {
            if (activity.audioService != null) {
                // Only seek if this is the currently playing playlist
                if (activity.isPlayingThisPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                Audio77104.setCurrentTime(activity, Audio77104.formatTime(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek_bar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seek_bar) {}
}
