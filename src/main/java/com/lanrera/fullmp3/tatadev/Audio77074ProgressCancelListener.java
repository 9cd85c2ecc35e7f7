/*
 * If an info task exists, cancelling the dialog cancels that task with interruption allowed. It
 * then clears the info fields, hides progress and drops dialog id 3. With no task, cancelling does
 * nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77074ProgressCancelListener implements DialogInterface.OnCancelListener {
   final Audio77074 activity;

   Audio77074ProgressCancelListener(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Audio77074.clearInfoFields(this.activity);
         Audio77074.hideProgress(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
