/*
 * Clears Audio77177's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnCancelListener {

    final Audio77177 activity;

    CancelDialogListener2(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
