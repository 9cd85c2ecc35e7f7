/*
 * When the dialog is cancelled while an infoTask exists, it interrupts that task, calls the
 * activity's access$5100 and access$4400 hooks and removes dialog 3. With no task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTrackInfoListener172 implements DialogInterface.OnCancelListener {

    final Audio77172 activity;

    CancelTrackInfoListener172(Audio77172 audio) {

        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio77172.access$5100(activity);
            Audio77172.access$4400(activity);
            activity.removeDialog(3);
        }
    }
}
