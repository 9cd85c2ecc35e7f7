/*
 * Pressing any button of the attached dialog only clears the activity's showingTrackInfo flag,
 * whatever the id; ClearFlagOnCancel5 does the same on cancel.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnClick4 implements DialogInterface.OnClickListener {
   final Audio77083 activity;

   ClearFlagOnClick4(Audio77083 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      this.activity.showingTrackInfo = false;
   }
}
