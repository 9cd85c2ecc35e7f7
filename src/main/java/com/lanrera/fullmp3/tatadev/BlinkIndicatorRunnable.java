/*
 * Toggles the owner's currentTimeView between visible and invisible on each run, applying
 * blinkVisible and then flipping it. With no view it does nothing, and it never reposts itself.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    private final Audio77174 audio;

    BlinkIndicatorRunnable(Audio77174 owner) {
        audio = owner;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
