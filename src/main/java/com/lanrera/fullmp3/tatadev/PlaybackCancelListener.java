/*
 * Clears the activity's dialogShowing flag when a dialog is cancelled, matching what
 * DialogDismissClickListener does on a button click.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio77116 activity;

    PlaybackCancelListener(Audio77116 audio77116) {
        this.activity = audio77116;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.dialogShowing = false;
    }
}
