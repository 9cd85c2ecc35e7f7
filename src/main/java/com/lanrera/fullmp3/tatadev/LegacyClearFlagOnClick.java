/*
 * Pressing any button of the attached dialog only clears trackInfoShowing, whatever the id;
 * LegacyClearFlagOnCancel does the same on cancel.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LegacyClearFlagOnClick implements DialogInterface.OnClickListener {
   final Audio77084 activity;

   LegacyClearFlagOnClick(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      this.activity.trackInfoShowing = false;
   }
}
