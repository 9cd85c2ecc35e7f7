/*
 * If a track-info loader exists when this dialog is cancelled, it is cancelled with cancel(true).
 * The pending item and the loader reference are then dropped and dialog 3 is removed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77174CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    private final Audio77174 audio;

    Audio77174CancelLoadOnCancel(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            audio.pendingTrackInfoItem = null;
            // Nulling the reference makes a repeated cancel a no-op through the check above.
            audio.trackInfoLoader = null;
            audio.removeDialog(3);
        }
    }
}
