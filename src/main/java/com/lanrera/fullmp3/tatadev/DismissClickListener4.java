/*
 * Clears the activity's dialogShowing flag when a dialog button is clicked, whichever button was
 * pressed.
 */
package com.lanrera.fullmp3.tatadev;

final class DismissClickListener4 implements android.content.DialogInterface.OnClickListener {

    final Audio77178 activity;

    DismissClickListener4(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        activity.dialogShowing = false;
    }
}
