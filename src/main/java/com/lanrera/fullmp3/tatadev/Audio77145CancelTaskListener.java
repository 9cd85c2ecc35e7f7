/*
 * On dialog cancel, it stops any running track-info task with interruption, clears the task and
 * pending item references, and removes dialog 3. When there is no task it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77145CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio77145CancelTaskListener(Audio77145 owner)
    {
        super();
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio77145.clearTrackInfoTask(activity);
            Audio77145.clearPendingTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }

    private final Audio77145 activity;
}
