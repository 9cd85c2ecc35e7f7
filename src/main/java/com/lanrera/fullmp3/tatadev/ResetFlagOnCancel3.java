/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancel3 implements DialogInterface.OnCancelListener {
    final Audio77060 activity;

    ResetFlagOnCancel3(final Audio77060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
