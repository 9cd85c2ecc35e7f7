package com.lanrera.fullmp3.tatadev;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using blinkVisible as the
 * phase. Blinking lasts only as long as the caller keeps reposting this.
 */
final class BlinkRunnable16 implements Runnable
{
  //-----------------------------------------------------------------------
  public void run()
  {
    // Blink the current time view on and off.
    if (activity.currentTimeView != null)
    {
      if (activity.blinkVisible)
      {
        activity.currentTimeView.setVisibility(View.VISIBLE);
      }
      else
      {
        activity.currentTimeView.setVisibility(View.INVISIBLE);
      }
      // Toggled only when the view exists, so a missing view leaves the phase unchanged.
      activity.blinkVisible = !activity.blinkVisible;
    }
  }

  //-----------------------------------------------------------------------
  BlinkRunnable16(Audio77171 activity)
  {
    this.activity = activity;
  }

  //-----------------------------------------------------------------------
  final Audio77171 activity;
}
