/*
 * Clears the owner's showingTrackInfo flag when the dialog holding this listener is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio77129 audio;

    CancelFlagListener(Audio77129 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
