/*
 * Clears showingTrackInfo when the dialog button it is attached to is clicked, whichever button
 * which names.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
    final Audio77090 audio;

    InfoOkListener(Audio77090 audio) {
        this.audio = audio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
