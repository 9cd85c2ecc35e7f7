/*
 * On cancel of the track-info dialog, clears showingTrackInfo so the activity no longer treats
 * that dialog as shown.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListener13
implements DialogInterface.OnCancelListener {
    final Audio77182 activity;

    DialogCancelListener13(Audio77182 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
