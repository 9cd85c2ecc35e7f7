/*
 * When the dialog is cancelled and a loadTask exists, cancels it with interruption, calls
 * access$5100 and access$4400 and removes dialog 3; with a null loadTask nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio77067 activity;
    
    CancelLoadingListener(Audio77067 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInteface) {
        // cancel the running loading task
        if (activity.loadTask != null) {
            // cancel(true) allows the running task's thread to be interrupted, not just flagged.
            activity.loadTask.cancel(true);
            Audio77067.access$5100(activity);
            Audio77067.access$4400(activity);
            activity.removeDialog(3);
        }
    }

}
