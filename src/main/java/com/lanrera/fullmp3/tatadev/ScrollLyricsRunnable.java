/*
 * Scrolls the given ScrollView to the activity's savedScrollY, reading that value when run
 * executes rather than when the object is built.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollLyricsRunnable implements Runnable {

    final Audio77172 activity;
    final ScrollView scrollView;

    ScrollLyricsRunnable(Audio77172 audio, ScrollView scrollView1) {

        activity = audio;
        scrollView = scrollView1;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.savedScrollY);
    }
}
