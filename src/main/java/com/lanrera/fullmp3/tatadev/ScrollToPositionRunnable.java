/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset in trackInfoScrollY. The offset
 * is read when run is called, not when the runnable is created.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class ScrollToPositionRunnable implements Runnable
{

    ScrollToPositionRunnable(Audio77122 audio77122, ScrollView scrollview)
    {
        player = audio77122;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio77122 player;
}
