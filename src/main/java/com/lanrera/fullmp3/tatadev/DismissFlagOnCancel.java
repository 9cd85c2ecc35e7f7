/*
 * Cancelling the dialog clears the activity's infoShowing flag, which the track info appliers set
 * just before showing dialog 2.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {

    final Audio77075 activity;

    DismissFlagOnCancel(Audio77075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoShowing = false;
    }
}
