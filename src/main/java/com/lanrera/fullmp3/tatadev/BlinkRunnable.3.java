/*
 * Toggles the current-time view of an Audio77063 activity between visible and invisible on each
 * run, using the activity's blinkVisible flag as the shared phase.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

/** Runnable task that controls the blinking of the time counter
 */
final class BlinkRunnable implements Runnable
{
   final Audio77063 activity;

   BlinkRunnable( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      if ( this.activity.timeCurrentView != null )
      {
         if ( this.activity.blinkVisible )
            this.activity.timeCurrentView.setVisibility( View.VISIBLE );
         else
            this.activity.timeCurrentView.setVisibility( View.INVISIBLE );

         // The flag is flipped after being applied, so successive runs alternate.
         this.activity.blinkVisible = ! this.activity.blinkVisible;
      }
   }
}
