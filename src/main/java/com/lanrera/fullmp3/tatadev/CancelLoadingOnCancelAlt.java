/*
 * On dialog cancel, interrupts the Audio77076 load task, then resets its info views and fields and
 * removes dialog 3; a null loadTask makes this do nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingOnCancelAlt implements DialogInterface.OnCancelListener {

    final Audio77076 activity;

    CancelLoadingOnCancelAlt(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio77076.updateInfoViews(activity);
            Audio77076.clearInfoFields(activity);
            activity.removeDialog(3);
        }
    }
}
