package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DialogCancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Audio77085 activity;

    DialogCancelTaskListener3(Audio77085 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling dialog 3 interrupts the running lookup. removeDialog(3) runs only when a task
        // exists.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio77085.access$5100(this.activity);
            Audio77085.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
