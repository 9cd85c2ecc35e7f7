/*
 * On dialog cancel, sets showingTrackInfo back to false, undoing the true value the track-info
 * callbacks set before showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearLoadingFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio77093 activity;

    ClearLoadingFlagOnCancel(final Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
