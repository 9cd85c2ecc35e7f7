/*
 * Seeks the audio service as the user drags the seek bar and shows the dragged time; changes made
 * from code, such as progress updates, are ignored.
 */
package com.lanrera.fullmp3.tatadev;

final class SeekListener3 implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio77178 activity;

    SeekListener3(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(progress);
            }

            // The time text follows the drag even when canSeek is false.
            Audio77178.setTimeText(activity, Audio77178.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }
}
