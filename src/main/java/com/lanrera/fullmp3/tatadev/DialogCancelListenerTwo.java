/*
 * Clears showingTrackInfo on the owning Audio77159 whenever the dialog is cancelled, for example
 * by the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListenerTwo implements DialogInterface.OnCancelListener {
    final Audio77159 activity;

    DialogCancelListenerTwo(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        this.activity.showingTrackInfo = false;
    }
}
