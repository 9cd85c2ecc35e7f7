/*
 * On cancel, cancels the track-info task with interruption allowed, then resets and clears the
 * owner's track-info state and removes dialog 3. It does nothing if no task exists.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio77129 audio;

    TaskCancelListener2(Audio77129 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.resetTrackInfoState();
            audio.clearTrackInfo();
            audio.removeDialog(3);
        }
    }
}
