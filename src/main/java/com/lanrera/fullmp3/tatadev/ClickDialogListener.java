/*
 * Click listener for a dialog: any button, whatever which is, clears the activity's
 * showingTrackInfo flag, marking the info dialog as closed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClickDialogListener
        implements DialogInterface.OnClickListener {

    final Audio77087 activity;

    ClickDialogListener(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
