/*
 * Clears showingTrackInfo on any click in the dialog this listener is attached to. Which button
 * was pressed is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio77131 activity;

    DialogClickListener3(Audio77131 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
