/*
 * Acts on seek bar moves made by the user while the playback service is bound. It seeks the
 * service only when the service is on this playlist. In every such case it passes
 * access$3000(progress) to access$5600.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener11 implements SeekBar.OnSeekBarChangeListener {
    final Audio77093 activity;

    ProgressSeekListener11(final Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes made in code have fromUser false and are ignored.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isServiceOnPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            Audio77093.access$5600(this.activity, Audio77093.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
