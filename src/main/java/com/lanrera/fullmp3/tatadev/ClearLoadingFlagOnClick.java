/*
 * On a dialog button click, whichever button it is, sets showingTrackInfo to false, undoing what
 * the callbacks set before showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearLoadingFlagOnClick implements DialogInterface.OnClickListener {
    final Audio77093 activity;

    ClearLoadingFlagOnClick(final Audio77093 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
