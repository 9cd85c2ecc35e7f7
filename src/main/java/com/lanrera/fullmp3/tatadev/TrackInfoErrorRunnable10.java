/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable
{
  //-----------------------------------------------------------------------
  public void run()
  {
    // Unlike the success paths, this leaves the track-info task, the pending item and
    // showingTrackInfo as they were.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info,
      Toast.LENGTH_LONG).show();
  }

  //-----------------------------------------------------------------------
  TrackInfoErrorRunnable10(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
