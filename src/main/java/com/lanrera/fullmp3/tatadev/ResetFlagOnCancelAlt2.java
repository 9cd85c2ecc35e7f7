/*
 * When its dialog is cancelled, sets showingTrackInfo on the activity back to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnCancelAlt2 implements DialogInterface.OnCancelListener {
    final Audio77061 activity;

    ResetFlagOnCancelAlt2(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
