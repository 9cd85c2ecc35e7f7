/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; no track info
 * field is changed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {

  final Audio77166 activity;

  TrackInfoErrorRunnable9(final Audio77166 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {

    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
