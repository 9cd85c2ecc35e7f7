/*
 * Each run flips the current-time view between visible and invisible. blinkVisible on the activity
 * decides the state to show and is then inverted, so repeated posts make the time display blink.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

// Toggles the visibility of the current time display.
final class BlinkRunnableAlt implements Runnable {

    final Audio77169 audio;

    BlinkRunnableAlt(Audio77169 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {

            if (audio.blinkVisible)
               audio.timeCurrent.setVisibility(View.VISIBLE);
            else
               audio.timeCurrent.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;

        }
    }
}
