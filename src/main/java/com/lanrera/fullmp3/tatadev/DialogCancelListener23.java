/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Dialog cancel listener.
 */
final class DialogCancelListener23 implements DialogInterface.OnCancelListener {
    final Audio77104 activity;

    DialogCancelListener23(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
