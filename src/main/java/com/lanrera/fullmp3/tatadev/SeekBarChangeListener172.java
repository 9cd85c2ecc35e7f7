/*
 * Acts only on changes made by the user. It seeks the service when canSeek allows and updates the
 * elapsed-time label either way. Programmatic changes, such as the setProgress calls from
 * ProgressUpdater172, are ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarChangeListener172 implements SeekBar.OnSeekBarChangeListener {

    final Audio77172 activity;

    SeekBarChangeListener172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

        if (fromUser && activity.service != null) {
            if (activity.canSeek())
                activity.service.seekTo(progress);
            activity.setElapsedTime(Audio77172.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
