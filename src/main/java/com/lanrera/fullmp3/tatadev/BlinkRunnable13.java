/*
 * Shows or hides the activity's blink view on each run, and does nothing while that view is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable13 implements Runnable {

  final Audio77167 activity;

  BlinkRunnable13(final Audio77167 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {

    if (activity.blinkView != null) {
      if (activity.blinkVisible) {
        activity.blinkView.setVisibility(View.VISIBLE);
      } else {
        activity.blinkView.setVisibility(View.INVISIBLE);
      }
      // The flag is inverted after it is applied, so a true flag shows the view now and the next
      // run hides it.
      activity.blinkVisible = !activity.blinkVisible;
    }
  }
}
