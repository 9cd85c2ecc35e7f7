/*
 * Clears showingTrackInfo on the owning Audio77158 whenever the dialog is cancelled, for example
 * by the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
    final Audio77158 activity;

    DialogCancelListener9(Audio77158 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
