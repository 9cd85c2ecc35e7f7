/*
 * Computes once, then caches, whether home should act as up: true unless mode is "none" and the
 * activity has no parent activity name.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.Activity;

public final class HomeUpHelper {
   private boolean homeUpChecked;
   private boolean useHomeAsUp;

   public final boolean shouldUseHomeAsUp(Activity activity, String mode) {
      // The first call's arguments fix the answer; later calls ignore theirs.
      if(!this.homeUpChecked) {
         String message = "shouldUseHomeAsUp called from " + activity;

         boolean useHomeAsUp = true;
         if("none".equals(mode) && ThemeHelper.getParentActivityName(activity) == null) {
            useHomeAsUp = false;
         }

         this.useHomeAsUp = useHomeAsUp;
         this.homeUpChecked = true;
      }

      return this.useHomeAsUp;
   }
}
