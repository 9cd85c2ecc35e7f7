/*
 * Removes dialog id 3 from Audio77068 and shows a long Toast with the unable_to_get_track_info
 * text.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.Context;
import android.widget.Toast;

final class TrackInfoErrorRunnable14 implements Runnable {
   final Audio77068 audio;

   TrackInfoErrorRunnable14(Audio77068 activity) {
      this.audio = activity;
   }

   public final void run() {
      this.audio.removeDialog(3);
      Context context = this.audio;
      Toast.makeText(context, R.string.unable_to_get_track_info, 1).show();
   }
}
