/*
 * Scrolls the ScrollView to x 0 and the scrollPosition of Audio77069, read when the runnable runs,
 * not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnableV2 implements Runnable {
   final Audio77069 audio;
   final ScrollView view;

   ScrollToRunnableV2(Audio77069 activity, ScrollView scrollView) {
      this.audio = activity;
      this.view = scrollView;
   }

   public final void run() {
      this.view.scrollTo(0, this.audio.scrollPosition);
   }
}
