/*
 * When run, scrolls the given ScrollView back to the activity's saved trackInfoScrollY, with
 * horizontal offset 0.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {

    final PlayerActivity player;
    final  ScrollView scrollView;
   
    ScrollRestoreRunnable(final PlayerActivity _player, final ScrollView _scrollView)
    {
        player = _player;
        scrollView = _scrollView;
    }

     @Override
     public final void run()
    {        
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
