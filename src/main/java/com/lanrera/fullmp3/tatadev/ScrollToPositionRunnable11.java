/*
 * Restores the given ScrollView to horizontal 0 and the activity's saved trackInfoScrollY. The
 * offset is read when the runnable runs, not when it is constructed.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable
{
    final Audio77186 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable11(Audio77186 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
