/*
 * Cancels the track info load when its dialog is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

/**
 * Cancels loading of the track info when its dialog is cancelled.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener2(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a load task; cancel(true) may interrupt a running task, then the
        // activity is reset and dialog 3 is removed.
        if(activity.trackInfoLoadTask != null) {
            activity.trackInfoLoadTask.cancel(true);
            Audio77164.access$5100(activity);
            Audio77164.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
