/*
 * Turns user drags of the seek bar into seeks on the playback service. Programmatic setProgress
 * calls report fromUser as false, so the progress updater never triggers a seek.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener27 implements SeekBar.OnSeekBarChangeListener {
    final Audio77101 activity;


    SeekBarListener27(Audio77101 audio) {
        activity = audio;
    }



    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && activity.audioService != null) {
            // The time text follows the drag even when no seek happens because
            // isPlaylistServicePlaying is false.
            if(activity.isPlaylistServicePlaying()) {
                activity.audioService.seekTo(progress);
            }
            Audio77101.setCurrentTimeText(activity, Audio77101.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
