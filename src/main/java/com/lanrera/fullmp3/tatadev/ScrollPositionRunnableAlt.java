/*
 * Scrolls the given view to Audio77125's trackInfoScrollY at x zero, reading the offset at run
 * time so the latest saved value is used.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollPositionRunnableAlt implements Runnable
{
    final Audio77125         activity;
    final ScrollView         scrollView;
    
    ScrollPositionRunnableAlt(Audio77125  parentActivity, ScrollView  targetScrollView)
    {
        activity   = parentActivity;
        scrollView = targetScrollView;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run()
    {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
