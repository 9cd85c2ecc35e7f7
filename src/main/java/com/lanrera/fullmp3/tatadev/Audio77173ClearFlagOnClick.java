/*
 * Dialog button listener that sets the owner's showingTrackInfo to false for any button, since
 * which is never checked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77173ClearFlagOnClick implements DialogInterface.OnClickListener {
    private final Audio77173 audio;

    Audio77173ClearFlagOnClick(Audio77173 owner) {
        audio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
