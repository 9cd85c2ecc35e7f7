package com.lanrera.fullmp3.tatadev;

/**
 * Each run switches the time label between VISIBLE (0) and INVISIBLE (4), so repeated runs make it
 * blink.
 */
final class BlinkIndicatorTask3 implements Runnable {
   final Audio77084 activity;

   BlinkIndicatorTask3(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Nothing toggles while currentTimeView is null.
      if(this.activity.currentTimeView != null) {
         if(this.activity.stopRequested) {
            this.activity.currentTimeView.setVisibility(0);
         } else {
            this.activity.currentTimeView.setVisibility(4);
         }

         this.activity.stopRequested = !this.activity.stopRequested;
      }

   }
}
