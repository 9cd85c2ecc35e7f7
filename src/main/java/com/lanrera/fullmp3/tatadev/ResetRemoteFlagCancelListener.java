/*
 * Clears the activity's infoDialogOpen flag when its dialog is cancelled, reversing what
 * ShowRemoteTrackInfoRunnable and the info callbacks set.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ResetRemoteFlagCancelListener implements
        DialogInterface.OnCancelListener {

    ResetRemoteFlagCancelListener(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogOpen = false;
    }

    final Audio77180 activity;
}
