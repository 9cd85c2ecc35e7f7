/*
 * Click listener that clears the Audio77088 activity's showingTrackInfo flag for any button
 * pressed, whatever which is.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClickDialogListenerAlt
        implements DialogInterface.OnClickListener {

    final Audio77088 activity;

    ClickDialogListenerAlt(Audio77088 a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
