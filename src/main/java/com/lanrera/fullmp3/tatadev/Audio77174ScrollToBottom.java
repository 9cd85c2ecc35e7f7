/*
 * Scrolls the given view to x 0 and the owner's trackInfoScrollY, reading the offset at run time
 * rather than at construction.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77174ScrollToBottom implements Runnable {
    private final Audio77174 audio;
    private final ScrollView scrollView;

    Audio77174ScrollToBottom(Audio77174 owner, ScrollView view) {
        audio = owner;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
