/*
 * Each run shows blinkView when blinkVisible is true and hides it (INVISIBLE, so its layout space
 * stays) when false, then flips blinkVisible so the next run does the opposite.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkIndicatorRunnable2 implements Runnable {
   final Audio77069 audio;

   BlinkIndicatorRunnable2(Audio77069 activity) {
      this.audio = activity;
   }

   public final void run() {
      // While blinkView is null, nothing changes, not even the flag.
      if(this.audio.blinkView != null) {
         if(this.audio.blinkVisible) {
            this.audio.blinkView.setVisibility(0);
         } else {
            this.audio.blinkView.setVisibility(4);
         }

         Audio77069 activity = this.audio;
         boolean visible;
         if(!this.audio.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         activity.blinkVisible = visible;
      }

   }
}
