/*
 * Clears Audio77177's showingTrackInfo flag when a button of the attached dialog is clicked; the
 * which argument is ignored, so every button acts the same.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {

    final Audio77177 activity;

    OkDialogListener(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
}
