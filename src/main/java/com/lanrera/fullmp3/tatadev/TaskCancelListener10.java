/*
 * Handles cancellation of the attached dialog. If a track info task exists, it is cancelled with
 * interruption allowed. The dialog is then reset, the track info is cleared and dialog id 3 is
 * removed. With no task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener10
    implements android.content.DialogInterface.OnCancelListener
{

    public final void onCancel(DialogInterface dialogInterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.resetTrackInfoDialog();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }

    TaskCancelListener10(Audio77092 owner)
    {
        activity = owner;
    }

    final Audio77092 activity;
}
