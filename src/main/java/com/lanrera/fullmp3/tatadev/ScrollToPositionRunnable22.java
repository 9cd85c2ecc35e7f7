/*
 * Scrolls the given view to the activity's stored trackInfoScrollY, with a horizontal offset of 0,
 * each time it runs.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {

  final Audio77167 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable22(final Audio77167 activity, final ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {

    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
