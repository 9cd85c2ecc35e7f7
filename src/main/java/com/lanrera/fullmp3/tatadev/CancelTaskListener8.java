/*
 * Cancel handler for the track-info dialog. If a media task is running, it cancels the task with
 * interruption allowed, resets the activity's track-info state and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {

    final Audio77168 audio;

    CancelTaskListener8(Audio77168 audio) {
        this.audio = audio;
    }

    // while canceling dialog, stop reading related files as well
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no media task nothing happens, and dialog 3 stays as it is.
        if (audio.mediaTask != null) {
            audio.mediaTask.cancel(true);
            Audio77168.prepareTrackInfoDialog(audio);
            Audio77168.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }

}
