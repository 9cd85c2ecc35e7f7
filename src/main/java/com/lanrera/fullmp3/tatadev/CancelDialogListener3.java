/*
 * Cancel listener for a dialog that clears the activity's showingTrackInfo flag, so the info
 * dialog no longer counts as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelDialogListener3
        implements DialogInterface.OnCancelListener {

    final Audio77087 activity;

    CancelDialogListener3(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
