/*
 * Scrolls the given view to x 0 and the owner's trackInfoScrollY. The offset is read when run, so
 * the latest saved value is used.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77173ScrollToBottom implements Runnable {
    private final Audio77173 audio;
    private final ScrollView scrollView;

    Audio77173ScrollToBottom(Audio77173 owner, ScrollView view) {
        audio = owner;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
