/*
 * Clears the activity's dialogShown flag on any button click, since the which argument is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogOkListener4 implements DialogInterface.OnClickListener{
    final Audio77067 activity;
    DialogOkListener4(Audio77067 activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialogShown = false;
    }
}
