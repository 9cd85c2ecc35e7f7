/*
 * When the dialog is cancelled and Audio77073 has a cache refresh task, the task is cancelled with
 * interruption allowed, pending and track info are cleared, and dialog 3 is removed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio77073 activity;

    LoadCancelListenerAlt(final Audio77073 a) {
        this.activity = a;
    }

    public final void onCancel(final DialogInterface dialog) {
        // All four steps are skipped when no task exists, so dialog 3 stays in place.
        if (this.activity.cacheRefreshTask != null) {
            this.activity.cacheRefreshTask.cancel(true);
            this.activity.clearPendingInfo();
            this.activity.resetTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
