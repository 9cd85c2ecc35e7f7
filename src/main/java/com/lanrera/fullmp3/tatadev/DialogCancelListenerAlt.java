/*
 * Clears the dialogPending flag of Audio77073 when the attached dialog is cancelled, the same way
 * DialogCancelListener16 does for Audio77072.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio77073 activity;

    DialogCancelListenerAlt(final Audio77073 a) {
        this.activity = a;
    }

    public final void onCancel(final DialogInterface dialog) {
        this.activity.dialogPending = false;
    }
}
