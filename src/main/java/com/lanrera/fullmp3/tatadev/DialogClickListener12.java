/*
 * On any button click, whatever the value of which, clears showingTrackInfo, the same as the
 * cancel listener.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListener12
implements DialogInterface.OnClickListener {
    final Audio77182 activity;

    DialogClickListener12(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
