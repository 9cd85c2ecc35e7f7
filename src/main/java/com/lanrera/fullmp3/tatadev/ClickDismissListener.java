/*
 * A click on any button of the watched dialog of Audio77068 resets infoDialogActive to false.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
   final Audio77068 audio;

   ClickDismissListener(Audio77068 activity) {
      this.audio = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.audio.infoDialogActive = false;
   }
}
