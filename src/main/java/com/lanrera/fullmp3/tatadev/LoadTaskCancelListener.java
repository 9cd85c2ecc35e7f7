/*
 * On dialog cancel, stops the activity's track-info task and clears its pending item and task
 * fields, doing nothing when no task is held.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener
{
  //-----------------------------------------------------------------------
  public void onCancel(DialogInterface dialog)
  {
    if (activity.trackInfoTask != null)
    {
      // The task is cancelled through the field before clearTrackInfoTask runs, while the
      // reference is still reachable.
      activity.trackInfoTask.cancel(true);
      Audio77171.clearPendingTrackInfoItem(activity);
      Audio77171.clearTrackInfoTask(activity);
      // removeDialog also drops the dialog's saved state, so a later showDialog(3) builds it anew.
      activity.removeDialog(3);
    }
  }

  //-----------------------------------------------------------------------
  LoadTaskCancelListener(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
