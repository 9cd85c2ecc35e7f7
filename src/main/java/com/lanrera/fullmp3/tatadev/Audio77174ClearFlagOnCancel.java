/*
 * Dialog cancel listener that sets the owner's showingTrackInfo to false on any cancel; the dialog
 * argument is not used.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77174ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    private final Audio77174 audio;

    Audio77174ClearFlagOnCancel(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
