/*
 * Runs when the attached dialog is cancelled while an info task is set. It interrupts that task
 * with cancel(true), clears the task and fetching state, resets the track info and removes dialog
 * 3. With no task set, cancelling does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelMetadataTaskListener implements DialogInterface.OnCancelListener {
   final Audio77083 activity;

   CancelMetadataTaskListener(Audio77083 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         Audio77083.clearInfoTask(this.activity);
         Audio77083.clearGettingTrackInfo(this.activity);
         Audio77083.resetTrackInfo(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
