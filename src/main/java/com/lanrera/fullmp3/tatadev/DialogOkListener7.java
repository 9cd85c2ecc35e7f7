/*
 * On any button click of the dialog, clears showingTrackInfo; the which argument is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener7 implements DialogInterface.OnClickListener {
    final Audio77086 activity;

    DialogOkListener7(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
