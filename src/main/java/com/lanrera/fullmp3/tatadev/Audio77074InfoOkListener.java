/*
 * Clears dialogShown when the dialog's button is clicked, so both this exit and the cancel
 * listener leave the flag false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77074InfoOkListener implements DialogInterface.OnClickListener {
   final Audio77074 activity;

   Audio77074InfoOkListener(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.dialogShown = false;
   }
}
