/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0. The value is
 * read when the runnable runs, not when it is constructed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12
    implements Runnable
{
    final Audio77188 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable12(Audio77188 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
