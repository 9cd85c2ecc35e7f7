/*
 * Scrolls the given ScrollView to trackInfoScrollY, with x fixed at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToRunnable2
    implements Runnable
{

    ScrollToRunnable2(Audio77165 owner, ScrollView scrollView)
    {
        activity = owner;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read when run, not at construction, so the latest stored value is used.
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio77165 activity;
    final ScrollView view;
}
