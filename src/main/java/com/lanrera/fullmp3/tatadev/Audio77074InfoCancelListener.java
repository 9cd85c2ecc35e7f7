/*
 * Clears dialogShown when the dialog this listener is attached to is cancelled.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77074InfoCancelListener implements DialogInterface.OnCancelListener {
   final Audio77074 activity;

   Audio77074InfoCancelListener(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.dialogShown = false;
   }
}
