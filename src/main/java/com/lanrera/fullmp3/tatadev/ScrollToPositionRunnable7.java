/*
 * Scrolls the given ScrollView to x 0 and the y offset in trackInfoScrollY. The offset is read
 * when run executes, not when the runnable is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {

    final Audio77168 audio;
    final ScrollView view;

    ScrollToPositionRunnable7(Audio77168 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

}
