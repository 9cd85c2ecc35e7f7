/*
 * When the dialog is cancelled, calls cancel(true) on the stored track-info task, refreshes the
 * view, clears dialog state and closes dialog 3. With no task stored, cancelling does nothing
 * here.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener6 implements android.content.DialogInterface.OnCancelListener
{

    final Audio77141 activity;

    TaskCancelListener6(Audio77141 audio77141)
    {
        activity = audio77141;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio77141.refreshTrackInfoView(activity);
            Audio77141.clearDialogState(activity);
            activity.removeDialog(3);
        }
    }
}
