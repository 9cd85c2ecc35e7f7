/*
 * Clears showingTrackInfo, which the info listeners set before showDialog(2); despite its name, it
 * reacts to dialog cancel.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class InfoDismissListener2 implements DialogInterface.OnCancelListener {
    final Audio77091 audio;

    InfoDismissListener2(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
