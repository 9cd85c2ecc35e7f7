/*
 * Clears the activity's infoDialogShown flag when the dialog is cancelled, such as by the back
 * button.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class OnCancelResetListener172 implements DialogInterface.OnCancelListener {

    final Audio77172 activity;

    OnCancelResetListener172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
