/*
 * When the dialog is cancelled, cancels the activity's trackInfoLoader, calls access$5100 and then
 * access$4400, and removes dialog 3; with no loader, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskOnDismissTwo implements DialogInterface.OnCancelListener {
    final Audio77159 activity;

    CancelTaskOnDismissTwo(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            Audio77159.access$5100(this.activity);
            Audio77159.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
