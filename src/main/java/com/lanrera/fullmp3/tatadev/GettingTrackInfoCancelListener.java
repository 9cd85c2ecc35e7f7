/*
 * Cancelling the track info dialog cancels the pending lookup task, prepares the dialog, clears
 * the track info and removes dialog 3. Nothing happens when no task is pending.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio77070 activity;

    GettingTrackInfoCancelListener(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            this.activity.prepareTrackInfoDialog();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }

    }
}
