/*
 * Each run flips the current-time view between visible and invisible. flagH on the activity
 * decides the state to show and is then inverted, so repeated posts make the view blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

// Toggles the visibility of the current time display.
final class BlinkRunnable14 implements Runnable {

    final Audio77168 audio;

    BlinkRunnable14(Audio77168 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {

            if (audio.flagH)
               audio.timeCurrent.setVisibility(View.VISIBLE);
            else
               audio.timeCurrent.setVisibility(View.INVISIBLE);
            audio.flagH = !audio.flagH;

        }
    }
}
