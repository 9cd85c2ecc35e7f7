/*
 * Removes dialog id 3 from Audio77069 and shows a long Toast with the unable_to_get_track_info
 * text.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class TrackInfoErrorRunnableV2 implements Runnable {
   final Audio77069 audio;

   TrackInfoErrorRunnableV2(Audio77069 activity) {
      this.audio = activity;
   }

   public final void run() {
      this.audio.removeDialog(3);
      Audio77069 activity = this.audio;
      Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
   }
}
