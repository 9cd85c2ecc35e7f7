/*
 * When the progress dialog is cancelled, it cancels activeTask with interruption, resets the
 * dialog and pending fetch state and removes dialog 3. With no active task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlaybackCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio77146 audio;

    PlaybackCancelListener2(Audio77146 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.activeTask != null) {
            audio.activeTask.cancel(true);
            Audio77146.resetDialogState(audio);
            Audio77146.clearPendingFetch(audio);
            audio.removeDialog(3);
        }
    }
}
