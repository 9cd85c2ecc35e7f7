/*
 * When run, restores the track-info ScrollView's vertical offset from the activity's
 * trackInfoScrollY and keeps the horizontal offset at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable
{

    final Audio77141 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio77141 audio77141, ScrollView scrollview)
    {
        activity = audio77141;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
