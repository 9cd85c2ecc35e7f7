/*
 * Clears activity.showingTrackInfo on any button click in its dialog. The button id in which is
 * not read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener5 implements DialogInterface.OnClickListener {
    final Audio77071 activity;

    DialogOkListener5(Audio77071 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
