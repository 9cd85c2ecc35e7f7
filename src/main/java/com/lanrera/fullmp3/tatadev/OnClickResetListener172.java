/*
 * Clears infoDialogShown when any dialog button is clicked. Which button was clicked is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class OnClickResetListener172 implements DialogInterface.OnClickListener {

    final Audio77172 activity;

    OnClickResetListener172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoDialogShown = false;
    }
}
