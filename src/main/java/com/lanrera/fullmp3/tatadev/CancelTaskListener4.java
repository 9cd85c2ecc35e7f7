/*
 * On dialog cancel, stops a pending track-info task with cancel(true), resets the activity's task
 * and loading state, and removes dialog 3.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

      final PlayerActivity player;
      CancelTaskListener4(final PlayerActivity activity)
      {
          player = activity;        
      }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // If no task is set, the cancel is ignored and dialog 3 is not removed here.
        if (player.trackInfoTask != null)
        {
            player.trackInfoTask.cancel(true);
            PlayerActivity.resetTrackInfoTask(player);
            PlayerActivity.finishTrackInfoLoading(player);
            player.removeDialog(3);
        }
    }
}
