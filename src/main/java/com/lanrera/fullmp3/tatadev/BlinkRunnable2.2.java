/*
 * Toggles the current-time view of an Audio77064 activity between visible and invisible on each
 * run, using its blinkVisible flag.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
   final Audio77064 activity;

   BlinkRunnable2( final Audio77064 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      // Until the view exists, nothing happens, and the flag is not flipped.
      if ( this.activity.timeCurrentView != null )
      {
         if ( this.activity.blinkVisible )
            this.activity.timeCurrentView.setVisibility( View.VISIBLE );
         else
            this.activity.timeCurrentView.setVisibility( View.INVISIBLE );

         this.activity.blinkVisible = ! this.activity.blinkVisible;
      }
   }
}
