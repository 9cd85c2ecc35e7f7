/*
 * When the dialog is cancelled and a track-info task exists, the task is cancelled with
 * interruption allowed. The host's track-info state and fields are then cleared and dialog 3 is
 * removed; with no task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancels track-info fetching when the progress dialog is dismissed.
 */
final class CancelTaskDialogListener implements DialogInterface.OnCancelListener 
{
    final Audio77127 host;
    
    CancelTaskDialogListener(Audio77127 host) {
        this.host = host;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.host.trackInfoTask != null) {
            this.host.trackInfoTask.cancel(true);
            this.host.resetTrackInfoState();
            this.host.clearTrackInfo();
            this.host.removeDialog(3);
        }
    }
}
