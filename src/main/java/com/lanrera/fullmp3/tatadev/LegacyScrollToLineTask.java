/*
 * Each run scrolls the ScrollView to the activity's trackInfoScrollY with x fixed at 0, reading
 * the value when it runs rather than when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class LegacyScrollToLineTask implements Runnable {
   final Audio77084 activity;
   final ScrollView view;

   LegacyScrollToLineTask(Audio77084 activity, ScrollView view) {
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.activity.trackInfoScrollY);
   }
}
