/*
 * When the dialog it listens to is cancelled, cancels the activity's track-info task with
 * interruption, releases the task, clears the collected info and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener12 implements DialogInterface.OnCancelListener
{
    final Audio77186 activity;
    
    CancelTaskListener12(Audio77186 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task present the cancel does nothing at all, and dialog 3 is left in place.
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio77186.releaseTrackInfoTask(activity);
            Audio77186.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
