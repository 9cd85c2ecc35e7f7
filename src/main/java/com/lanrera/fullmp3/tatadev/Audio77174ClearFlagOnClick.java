/*
 * Dialog click listener that sets the owner's showingTrackInfo to false whichever button was
 * pressed, since which is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77174ClearFlagOnClick implements DialogInterface.OnClickListener {
    private final Audio77174 audio;

    Audio77174ClearFlagOnClick(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
