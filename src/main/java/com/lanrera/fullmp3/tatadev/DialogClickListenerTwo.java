/*
 * Clears showingTrackInfo on the owning Audio77159 when a dialog button is clicked; the button id
 * is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListenerTwo implements DialogInterface.OnClickListener {
    final Audio77159 activity;

    DialogClickListenerTwo(Audio77159 audio) {
        this.activity = audio;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.showingTrackInfo = false;
    }
}
