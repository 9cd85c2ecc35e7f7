/*
 * On dialog cancel, interrupts and cancels the activity's pendingTask, calls access$5100 then
 * access$4400, and removes dialog 3. It does nothing while pendingTask is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackInfoTaskOnCancelAlt implements DialogInterface.OnCancelListener {
    final Audio77095 activity;

    CancelTrackInfoTaskOnCancelAlt(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            Audio77095.access$5100(this.activity);
            Audio77095.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
