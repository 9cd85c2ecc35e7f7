/*
 * Turns user drags of the seek bar into seeks on the player service and keeps the time label in
 * step with the thumb.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77116 activity;

    SeekBarListener2(Audio77116 audio77116) {
        this.activity = audio77116;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The fromUser flag screens out progress set from code, such as the once-a-second updater,
        // so only touches seek.
        if (z && this.activity.service != null) {
            if (this.activity.canSeek()) {
                this.activity.service.seekTo(i);
            }
            // The label follows the drag even when canSeek() is false, so it can show a time the
            // player did not jump to.
            Audio77116.updateTimeLabel(this.activity, Audio77116.formatTime(i));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
