/*
 * A click on any button of the watched dialog of Audio77069 resets infoDialogActive to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClickDismissListenerV2 implements DialogInterface.OnClickListener {
   final Audio77069 audio;

   ClickDismissListenerV2(Audio77069 activity) {
      this.audio = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.audio.infoDialogActive = false;
   }
}
