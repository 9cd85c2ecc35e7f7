/*
 * When the dialog is cancelled, interrupts the running track info task, resets the track info
 * state, clears the info and removes dialog 3; without a task nothing happens.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {

  final Audio77166 activity;

  CancelTaskListener7(final Audio77166 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {

    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.resetTrackInfoState();
      activity.clearTrackInfo();
      activity.removeDialog(3);
    }
  }
}
