/*
 * Clears the activity's infoDialogShown flag when the dialog is cancelled, so it no longer counts
 * as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio77114 activity;

    DialogCancelListener(Audio77114 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.infoDialogShown = false;
    }
}
