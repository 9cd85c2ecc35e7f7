/*
 * Restores the track-info dialog's scroll position once the view is ready to be scrolled.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
    final Audio77169 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable8(Audio77169 audio, ScrollView scrollView) {
        this.player = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run() executes, not when this object is built, so a later change
        // to it is used.
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
