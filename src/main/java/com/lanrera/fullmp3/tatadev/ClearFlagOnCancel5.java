/*
 * Cancelling the attached dialog only clears the activity's showingTrackInfo flag;
 * ClearFlagOnClick4 does the same when a button is pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnCancel5 implements DialogInterface.OnCancelListener {
   final Audio77083 activity;

   ClearFlagOnCancel5(Audio77083 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
