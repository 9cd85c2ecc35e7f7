/*
 * Scrolls the track-info view back to the vertical offset the player stored.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio77170 player;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio77170 audio, ScrollView scrollView) {
        this.player = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; the horizontal one is always 0.
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
