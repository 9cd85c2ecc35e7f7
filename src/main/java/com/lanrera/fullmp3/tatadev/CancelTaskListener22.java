/*
 * When the dialog is cancelled, interrupts the running track info task, ends the lookup, drops the
 * task reference and removes dialog 3; without a task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener {

  final Audio77167 activity;

  CancelTaskListener22(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {

    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.finishTrackInfoLookup();
      activity.clearTrackInfoTask();
      activity.removeDialog(3);
    }
  }
}
