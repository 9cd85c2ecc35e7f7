/*
 * Handles user drags of the seek bar for Audio77095. With the service bound, it seeks only if
 * isServiceOnPlaylist is true, then hands access$3000(progress) to access$5600 whether or not it
 * sought.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt3 implements SeekBar.OnSeekBarChangeListener {
    final Audio77095 activity;

    ProgressSeekListenerAlt3(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress set in code arrives with fromUser false and does nothing here.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isServiceOnPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio77095.access$5600(this.activity, Audio77095.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
