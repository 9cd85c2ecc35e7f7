/*
 * On cancel, stops a running loadTask (interrupt allowed), resets the info dialog state of
 * Audio77068 and removes dialog id 3 so it is rebuilt when shown again.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelTaskListener14 implements DialogInterface.OnCancelListener {
   final Audio77068 audio;

   CancelTaskListener14(Audio77068 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      // With no loadTask, cancelling does nothing.
      if(this.audio.loadTask != null) {
         this.audio.loadTask.cancel(true);
         Audio77068.prepareInfoDialog(this.audio);
         Audio77068.clearDialogState(this.audio);
         this.audio.removeDialog(3);
      }
   }
}
