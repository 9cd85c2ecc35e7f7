/*
 * When the info progress dialog is cancelled, it cancels infoTask with interruption, resets and
 * clears the track info and removes dialog 3. If infoTask is null nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener8 implements DialogInterface.OnCancelListener {
    final Audio77147 audio;

    TaskCancelListener8(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.resetTrackInfoState();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}
