/*
 * Resets the owner's showingTrackInfo flag to false when the dialog this listener is attached to
 * is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
    final Audio77130 audio;

    CancelFlagListener2(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
