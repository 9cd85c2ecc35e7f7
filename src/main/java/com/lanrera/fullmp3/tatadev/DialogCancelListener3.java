/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, for example
 * with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio77131 activity;

    DialogCancelListener3(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
