/*
 * On dialog cancel, if infoTask exists, calls its cancel(true), resets and clears the track-info
 * state and removes dialog 3; with no task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio77090 audio;

    InfoCancelListener(Audio77090 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.resetTrackInfoState();
            this.audio.clearTrackInfo();
            this.audio.removeDialog(3);
        }
    }
}
