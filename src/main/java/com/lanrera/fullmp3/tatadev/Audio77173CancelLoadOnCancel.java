/*
 * If a track-info loader exists when this dialog is cancelled, it is cancelled with cancel(true).
 * The owner's pending info and loader state are then cleared and dialog 3 is removed. With no
 * loader, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77173CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    private final Audio77173 audio;

    Audio77173CancelLoadOnCancel(Audio77173 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            Audio77173.clearPendingInfo(audio);
            Audio77173.resetTrackInfoState(audio);
            audio.removeDialog(3);
        }
    }
}
