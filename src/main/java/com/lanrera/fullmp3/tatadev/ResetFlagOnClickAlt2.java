/*
 * Resets showingTrackInfo to false whenever any button of the dialog it is set on is clicked.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetFlagOnClickAlt2 implements DialogInterface.OnClickListener {
    final Audio77061 activity;

    ResetFlagOnClickAlt2(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
