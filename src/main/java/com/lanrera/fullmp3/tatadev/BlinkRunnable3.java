/*
 * Toggles the owner's current-time view between shown and hidden each time it runs; nothing
 * happens while that view is null.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable3 implements Runnable {
    final Audio77130 audio;

    BlinkRunnable3(Audio77130 audio77130) {
        audio = audio77130;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkOn) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            // The flag flips after the change, so the next run applies the opposite visibility (0
            // is View.VISIBLE, 4 is View.INVISIBLE).
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
