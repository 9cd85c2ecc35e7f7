/*
 * When run, scrolls the track info view back to the player's saved vertical offset, with the
 * horizontal offset at zero.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable12 implements Runnable {
    final Audio77102 player;
    final ScrollView view;

    ScrollRunnable12(Audio77102 audio, ScrollView scrollView) {
        this.player = audio;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.player.trackInfoScrollY);
    }
}
