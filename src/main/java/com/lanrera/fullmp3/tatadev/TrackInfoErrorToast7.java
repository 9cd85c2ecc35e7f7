package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure. The duration is Toast.LENGTH_LONG.
 */
final class TrackInfoErrorToast7 implements Runnable {
   final Audio77083 activity;

   TrackInfoErrorToast7(Audio77083 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
