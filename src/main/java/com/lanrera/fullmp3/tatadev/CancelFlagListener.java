package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio77129 audio;

    CancelFlagListener(Audio77129 audio77129) {
        audio = audio77129;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears the flag that marks track info as showing.
        audio.showingTrackInfo = false;
    }
}
