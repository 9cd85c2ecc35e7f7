/*
 * Clears showingTrackInfo when the dialog it listens to is cancelled; it changes no other state.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener18 implements DialogInterface.OnCancelListener {
    final Audio77086 activity;

    DialogCancelListener18(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
