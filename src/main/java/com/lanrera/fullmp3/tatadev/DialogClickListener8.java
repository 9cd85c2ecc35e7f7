/*
 * Clears showingTrackInfo on the owning Audio77158 when a dialog button is clicked; which button
 * was pressed is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener8 implements DialogInterface.OnClickListener {
    final Audio77158 activity;

    DialogClickListener8(Audio77158 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.showingTrackInfo = false;
    }
}
