/*
 * Clears the activity's dialogShowing flag when a dialog is cancelled, so it is treated as no
 * longer shown.
 */
package com.lanrera.fullmp3.tatadev;

final class DismissCancelListener3 implements android.content.DialogInterface.OnCancelListener {

    final Audio77178 activity;

    DismissCancelListener3(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog) {
        activity.dialogShowing = false;
    }
}
