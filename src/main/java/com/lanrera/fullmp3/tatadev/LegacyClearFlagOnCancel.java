/*
 * Cancelling the attached dialog only clears the activity's trackInfoShowing flag;
 * LegacyClearFlagOnClick does the same when a button is pressed.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LegacyClearFlagOnCancel implements DialogInterface.OnCancelListener {
   final Audio77084 activity;

   LegacyClearFlagOnCancel(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.trackInfoShowing = false;
   }
}
