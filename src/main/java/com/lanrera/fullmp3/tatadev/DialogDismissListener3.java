/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whatever its
 * which value.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnClickListener {
    final Audio77070 activity;

    DialogDismissListener3(Audio77070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
