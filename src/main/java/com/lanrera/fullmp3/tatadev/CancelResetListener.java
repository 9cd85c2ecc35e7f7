package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio77147 audio;

    CancelResetListener(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears showingTrackInfo, same as the dismiss button.
        audio.showingTrackInfo = false;
    }
}
