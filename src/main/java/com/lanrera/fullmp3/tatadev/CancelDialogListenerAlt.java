/*
 * Cancel listener that clears the Audio77088 activity's showingTrackInfo flag when the dialog is
 * cancelled, marking the info dialog as no longer shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelDialogListenerAlt
        implements DialogInterface.OnCancelListener {

    final Audio77088 activity;

    CancelDialogListenerAlt(Audio77088 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
