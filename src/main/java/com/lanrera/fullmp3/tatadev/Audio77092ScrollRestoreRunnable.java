package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class Audio77092ScrollRestoreRunnable
    implements Runnable
{

    public final void run()
    {
        // Restores the saved vertical offset. The horizontal offset is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    Audio77092ScrollRestoreRunnable(Audio77092 audio77092, ScrollView scrollview)
    {
        activity = audio77092;
        scrollView = scrollview;
    }

    final Audio77092 activity;
    final ScrollView scrollView;
}
