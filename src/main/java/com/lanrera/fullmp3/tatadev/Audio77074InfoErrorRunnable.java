/*
 * Drops dialog id 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class Audio77074InfoErrorRunnable implements Runnable {
   final Audio77074 activity;

   Audio77074InfoErrorRunnable(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
