/*
 * On cancel, stops a running loadTask (interrupt allowed), resets the info dialog state of
 * Audio77069 and removes dialog id 3 so it is rebuilt when shown again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListenerV2 implements DialogInterface.OnCancelListener {
   final Audio77069 audio;

   CancelTaskListenerV2(Audio77069 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      // With no loadTask, cancelling does nothing.
      if(this.audio.loadTask != null) {
         this.audio.loadTask.cancel(true);
         Audio77069.prepareInfoDialog(this.audio);
         Audio77069.clearDialogState(this.audio);
         this.audio.removeDialog(3);
      }
   }
}
