/*
 * Handles the user dragging Audio77164's seek bar: the audio service seeks only when the shown
 * playlist is the one playing, and the time text is refreshed from the new progress either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    ProgressSeekListener3(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as the periodic setProgress, are ignored, as is any drag
        // before the service is bound.
        if(fromUser && (activity.audioService != null)) {
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);

            Audio77164.access$5600(activity, Audio77164.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
