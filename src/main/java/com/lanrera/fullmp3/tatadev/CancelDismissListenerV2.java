/*
 * Whenever the watched dialog of Audio77069 is cancelled, infoDialogActive is reset to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class CancelDismissListenerV2 implements DialogInterface.OnCancelListener {
   final Audio77069 audio;

   CancelDismissListenerV2(Audio77069 activity) {
      this.audio = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.audio.infoDialogActive = false;
   }
}
