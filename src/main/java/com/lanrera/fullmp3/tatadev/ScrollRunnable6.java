/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, with x held at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable
{
  //-----------------------------------------------------------------------
  public void run()
  {
    // Scroll to the correct location.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  //-----------------------------------------------------------------------
  ScrollRunnable6(Audio77171 activity, ScrollView scrollView)
  {
    // trackInfoScrollY is read when run executes, not here, so a change made before the runnable
    // runs is used.
    this.activity = activity;
    this.scrollView = scrollView;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
  final ScrollView scrollView;
}
