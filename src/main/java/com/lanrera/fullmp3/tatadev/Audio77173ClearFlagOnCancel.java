/*
 * Dialog cancel listener that sets the owner's showingTrackInfo to false, whatever caused the
 * cancel; the dialog argument is unused.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77173ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    private final Audio77173 audio;

    Audio77173ClearFlagOnCancel(Audio77173 owner) {
        audio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
