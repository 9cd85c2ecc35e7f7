/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, such as by the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener14 implements DialogInterface.OnCancelListener {
    final Audio77070 activity;

    DialogCancelListener14(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
