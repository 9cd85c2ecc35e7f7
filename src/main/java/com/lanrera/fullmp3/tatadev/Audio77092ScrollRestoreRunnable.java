/*
 * Scrolls the given ScrollView to the vertical offset saved in the owning activity's
 * trackInfoScrollY, with the horizontal offset fixed at zero.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77092ScrollRestoreRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    Audio77092ScrollRestoreRunnable(Audio77092 owner, ScrollView view)
    {
        activity = owner;
        scrollView = view;
    }

    final Audio77092 activity;
    final ScrollView scrollView;
}
