/*
 * Resets the owner's showingTrackInfo flag to false on any dialog button click, ignoring which
 * button it was.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener22 implements DialogInterface.OnClickListener {
    final Audio77130 audio;

    DialogClickListener22(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
