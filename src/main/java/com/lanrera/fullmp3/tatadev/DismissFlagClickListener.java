/*
 * Clears the activity's infoDialogOpen flag when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissFlagClickListener implements
        android.content.DialogInterface.OnClickListener

{

    DismissFlagClickListener(Audio77179 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.infoDialogOpen = false;
    }

    final Audio77179 activity;
}
