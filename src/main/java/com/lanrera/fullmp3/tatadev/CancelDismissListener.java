/*
 * Whenever the watched dialog of Audio77068 is cancelled, infoDialogActive is reset to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
   final Audio77068 audio;

   CancelDismissListener(Audio77068 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.audio.infoDialogActive = false;
   }
}
