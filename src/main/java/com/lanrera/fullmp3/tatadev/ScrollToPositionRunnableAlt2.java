/*
 * When run, moves the ScrollView to vertical offset trackInfoScrollY, keeping x at 0. The offset
 * is read at run time.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt2
    implements Runnable
{
    final Audio77189 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt2(Audio77189 audio77189, ScrollView scrollview)
    {
        activity = audio77189;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
