/*
 * When the dialog is cancelled, cancels the activity's trackInfoLoader, resets and clears its
 * track info state and removes dialog 3; with no loader, the cancel does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnDismiss implements DialogInterface.OnCancelListener {
    final Audio77158 activity;

    CancelTaskOnDismiss(Audio77158 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.resetTrackInfoState();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
