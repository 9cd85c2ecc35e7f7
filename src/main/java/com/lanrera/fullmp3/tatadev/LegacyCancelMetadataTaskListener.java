/*
 * Runs when the attached dialog is cancelled. If trackInfoTask is set, it interrupts it with
 * cancel(true), refreshes the track info views, resets the info and removes dialog 3; with no task
 * it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class LegacyCancelMetadataTaskListener implements DialogInterface.OnCancelListener {
   final Audio77084 activity;

   LegacyCancelMetadataTaskListener(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         Audio77084.refreshTrackInfoViews(this.activity);
         Audio77084.resetTrackInfo(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
