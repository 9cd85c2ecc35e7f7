/*
 * Clears activity.showingTrackInfo when its dialog is cancelled, for example with the back key,
 * and changes nothing else.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener15 implements DialogInterface.OnCancelListener {
    final Audio77071 activity;

    DialogCancelListener15(Audio77071 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
