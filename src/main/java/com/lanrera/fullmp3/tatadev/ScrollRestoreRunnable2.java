/*
 * Scrolls the track-info ScrollView to the vertical offset in audio.trackInfoScrollY, at x 0,
 * reading the field at run time.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRestoreRunnable2 implements Runnable {
    final Audio77091 audio;
    final ScrollView scrollView;

    ScrollRestoreRunnable2(Audio77091 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
