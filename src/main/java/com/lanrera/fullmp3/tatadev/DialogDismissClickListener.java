/*
 * Clears the activity's dialogShowing flag when a dialog button is clicked, so the activity stops
 * treating that dialog as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final Audio77116 activity;

    DialogDismissClickListener(Audio77116 audio77116) {
        this.activity = audio77116;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.dialogShowing = false;
    }
}
