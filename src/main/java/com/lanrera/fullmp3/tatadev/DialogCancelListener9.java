package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
    final Audio77158 activity;

    DialogCancelListener9(Audio77158 audio77158) {
        this.activity = audio77158;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as a button click.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        this.activity.showingTrackInfo = false;
    }
}
