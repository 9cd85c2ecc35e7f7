/*
 * Makes Audio77164's current time view blink, one step per run.
 */
package com.lanrera.fullmp3.tatadev;

final class VisibilityToggler3 implements Runnable {

    VisibilityToggler3(Audio77164 a) {
        activity = a;
    }

    // Alternates the visibility of the current time view on each run.
    @Override
    public final void run() {
        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout
        // space; a null view leaves forceReload unchanged.
        if(activity.timeCurrentView != null) {
            if(activity.forceReload)
                activity.timeCurrentView.setVisibility(0);
            else
                activity.timeCurrentView.setVisibility(4);

            activity.forceReload = !activity.forceReload;
        }
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
