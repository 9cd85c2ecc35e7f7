/*
 * Scrolls the ScrollView to x 0 and the scrollPosition of Audio77068, read when the runnable runs,
 * not when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnable3 implements Runnable {
   final Audio77068 audio;
   final ScrollView view;

   ScrollToRunnable3(Audio77068 activity, ScrollView scrollView) {
      this.audio = activity;
      this.view = scrollView;
   }

   public final void run() {
      this.view.scrollTo(0, this.audio.scrollPosition);
   }
}
