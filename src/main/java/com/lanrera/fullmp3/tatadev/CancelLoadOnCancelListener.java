/*
 * When the dialog is cancelled while a track-info task exists, this cancels the task with
 * interruption, resets and clears the activity's track-info state, and removes dialog 3. With no
 * task, nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio77188 activity;

    CancelLoadOnCancelListener(Audio77188 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.activity.trackInfoTask != null)
        {
            this.activity.trackInfoTask.cancel(true);
            this.activity.resetTrackInfoState();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
