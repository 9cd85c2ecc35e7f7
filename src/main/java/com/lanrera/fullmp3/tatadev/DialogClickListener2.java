/*
 * Clears the owner's showingTrackInfo flag on a dialog button click, whichever button was pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio77129 audio;

    DialogClickListener2(Audio77129 owner) {
        audio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
