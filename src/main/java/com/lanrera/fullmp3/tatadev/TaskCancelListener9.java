/*
 * When the dialog is cancelled, cancels the activity's pendingTask with interruption, then resets
 * and clears track-info state and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class TaskCancelListener9
    implements android.content.DialogInterface.OnCancelListener
{

    TaskCancelListener9(Audio77165 owner)
    {
        activity = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no pending task, a cancel does nothing at all, and dialog 3 is not removed here.
        if(activity.pendingTask != null)
        {
            activity.pendingTask.cancel(true);
            activity.resetTrackInfoState();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }

    final Audio77165 activity;
}
