/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading the value when it runs
 * rather than when it is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/** Runnable task that scrolls to the specified y-position.
 */
final class ScrollToRunnable implements Runnable
{
   ScrollToRunnable( final Audio77063 activity, final ScrollView scrollView )
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run()
   {
      this.scrollView.scrollTo( 0, this.activity.trackInfoScrollY );
   }

   final Audio77063 activity;
   final ScrollView scrollView;
}
