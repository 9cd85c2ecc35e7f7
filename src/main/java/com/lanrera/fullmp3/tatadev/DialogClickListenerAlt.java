/*
 * Clears the dialogPending flag of Audio77073 on a click of any dialog button, since which is
 * never read.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio77073 activity;

    DialogClickListenerAlt(final Audio77073 a) {
        this.activity = a;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.dialogPending = false;
    }
}
