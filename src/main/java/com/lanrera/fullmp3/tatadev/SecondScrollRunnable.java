package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
 */
final class SecondScrollRunnable implements Runnable {
    final Audio77103 player;
    final ScrollView view;

    SecondScrollRunnable(Audio77103 audio, ScrollView scrollView) {
        this.player = audio;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.player.trackInfoScrollY);
    }
}
