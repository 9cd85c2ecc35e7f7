/*
 * Clears the activity's dialogShown flag when the dialog is cancelled, such as by the back key or
 * a touch outside it.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio77067 activity;
    
    DismissCancelListener5(Audio77067 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInt) {
        activity.dialogShown = false;
    }
}
