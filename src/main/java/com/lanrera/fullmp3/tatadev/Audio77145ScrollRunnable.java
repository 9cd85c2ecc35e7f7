/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY, read when it
 * runs, with x kept at 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77145ScrollRunnable
    implements Runnable
{

    Audio77145ScrollRunnable(Audio77145 owner, ScrollView view)
    {
        super();
        activity = owner;
        scrollView = view;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio77145 activity;
    private final ScrollView scrollView;
}
