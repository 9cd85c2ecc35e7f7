/*
 * Toggles blinkView between visible and invisible on each run, tracking the next state in
 * blinkVisible. A null view leaves the flag unchanged.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77075BlinkRunnable implements Runnable {
   final Audio77075 activity;

   Audio77075BlinkRunnable(Audio77075 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.blinkView != null) {
         if(this.activity.blinkVisible) {
            // 0 is View.VISIBLE; 4 is View.INVISIBLE, which keeps the view's layout space.
            this.activity.blinkView.setVisibility(0);
         } else {
            this.activity.blinkView.setVisibility(4);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
