/*
 * Clears showingTrackInfo when a dialog button is clicked; the button id is ignored, so every
 * button has the same effect.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogDismissListener2 implements android.content.DialogInterface.OnClickListener {

    DialogDismissListener2(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
