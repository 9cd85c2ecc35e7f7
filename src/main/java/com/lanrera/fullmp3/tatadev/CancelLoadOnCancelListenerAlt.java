/*
 * On dialog cancel, if cacheRefreshTask is set, it is cancelled with interruption. The track-info
 * task reference and the loading lock are then cleared and dialog 3 is removed. Otherwise nothing
 * happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelLoadOnCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio77189 activity;

    CancelLoadOnCancelListenerAlt(Audio77189 audio77189)
    {
        activity = audio77189;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.cacheRefreshTask != null)
        {
            activity.cacheRefreshTask.cancel(true);
            activity.clearTrackInfoTask();
            activity.releaseLoadingLock();
            activity.removeDialog(3);
        }
    }
}
