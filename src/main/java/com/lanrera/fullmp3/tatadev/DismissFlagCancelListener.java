/*
 * Clears the activity's infoDialogOpen flag when its dialog is cancelled, undoing what
 * TrackInfoCallback18 sets before showDialog(2).
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements
        DialogInterface.OnCancelListener {

    DismissFlagCancelListener(Audio77179 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogOpen = false;
    }

    final Audio77179 activity;
}
