package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run switches the time label between View.VISIBLE and View.INVISIBLE, so repeated runs make it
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
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
