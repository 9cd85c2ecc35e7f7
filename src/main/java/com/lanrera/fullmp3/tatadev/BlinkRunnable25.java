/*
 * Toggles the activity's blinkView between visible and invisible each time it runs; the shared
 * blinkOn flag holds the visibility to apply next and does nothing while blinkView is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable25 implements Runnable {
    final Audio77067 activity;
    BlinkRunnable25(Audio77067 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run () {
        if (activity.blinkView != null) {
            if (activity.blinkOn) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so if blinkOn starts true the first run shows the view and
            // the next hides it.
            activity.blinkOn = !activity.blinkOn;
        }
    }
}
