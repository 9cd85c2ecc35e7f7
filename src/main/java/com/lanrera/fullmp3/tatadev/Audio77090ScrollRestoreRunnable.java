/*
 * Scrolls the track-info ScrollView back to the vertical offset in audio.trackInfoScrollY, at
 * horizontal offset 0, reading the field at run time rather than when built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77090ScrollRestoreRunnable implements Runnable {
    final Audio77090 audio;
    final ScrollView scrollView;

    Audio77090ScrollRestoreRunnable(Audio77090 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
