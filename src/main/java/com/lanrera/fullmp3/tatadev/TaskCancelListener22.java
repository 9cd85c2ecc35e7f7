/*
 * When the dialog is cancelled, it cancels the existing track-info task with interruption allowed.
 * It then runs prepareTrackInfo and clearTrackInfo on the owner and removes dialog 3; with no
 * task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio77130 audio;

    TaskCancelListener22(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio77130.prepareTrackInfo(audio);
            Audio77130.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
}
