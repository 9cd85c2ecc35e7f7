/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener10 implements DialogInterface.OnCancelListener {

    DialogCancelListener10(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
