/*
 * Scrolls the view to x 0 and the activity's trackInfoScrollY, reading that value when run rather
 * than when constructed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnable5 implements Runnable {
    final Audio77101 activity;
    final ScrollView scrollView;


    ScrollToRunnable5(Audio77101 audio, ScrollView view) {
        activity = audio;
        scrollView = view;
    }



    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
