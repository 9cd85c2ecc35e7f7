/*
 * When the loading dialog is cancelled, cancels the pending track info task, resets dialog state,
 * clears the gathered track info and removes the getting-track-info dialog.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class SecondLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio77103 player;

    SecondLoadCancelListener(Audio77103 audio) {
        this.player = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // With no pending task, nothing is reset or removed.
        if (this.player.pendingTask != null) {
            this.player.pendingTask.cancel(true);
            this.player.resetDialogState();
            this.player.clearTrackInfo();
            Audio77103 audio = this.player;
            audio.removeDialog(Audio77103.DIALOG_GETTING_TRACK_INFO_ID);
        }
    }
}
