/*
 * On cancelling the dialog it is attached to, stops the activity's cache refresh task, resets the
 * track view and info, and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio77116 activity;

    LoadCancelListener(Audio77116 audio77116) {
        this.activity = audio77116;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task, nothing runs at all, including the removal of dialog 3.
        if (this.activity.cacheRefreshTask != null) {
            this.activity.cacheRefreshTask.cancel(true);
            Audio77116.updateTrackView(this.activity);
            Audio77116.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
