/*
 * Clears showingTrackInfo, which the info runnables set before showDialog(2); despite its name, it
 * reacts to dialog cancel.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class InfoDismissListener implements DialogInterface.OnCancelListener {
    final Audio77090 audio;

    InfoDismissListener(Audio77090 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
