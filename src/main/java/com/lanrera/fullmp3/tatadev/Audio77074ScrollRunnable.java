/*
 * Scrolls the given ScrollView to x 0 and the activity's saved scrollY.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77074ScrollRunnable implements Runnable {
   final Audio77074 activity;
   final ScrollView scrollView;

   Audio77074ScrollRunnable(Audio77074 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      // scrollY is read when the runnable runs, not when it is built, so the latest saved value
      // applies.
      this.scrollView.scrollTo(0, this.activity.scrollY);
   }
}
