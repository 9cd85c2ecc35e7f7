package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio77147 audio;

    BlinkTask(Audio77147 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        // Each run shows or hides the view and flips blinkVisible; no view means no change.
        if (audio.timeCurrent != null) {
            if (audio.blinkVisible)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
