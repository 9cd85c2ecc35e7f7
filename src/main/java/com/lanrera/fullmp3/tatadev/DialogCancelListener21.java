/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener21 implements android.content.DialogInterface.OnCancelListener {
    final Audio77101 activity;


    DialogCancelListener21(Audio77101 audio) {
        activity = audio;
    }



    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
