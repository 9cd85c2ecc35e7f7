/*
 * Sets the activity's showingTrackInfo flag to false when a button of its dialog is clicked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClick3 implements DialogInterface.OnClickListener {
    final Audio77060 activity;

    ResetFlagOnClick3(final Audio77060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
