/*
 * Scrolls the given ScrollView to the left edge and to the activity's trackInfoScrollY.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable 
{
    // ===========================================================
    // Fields
    // ===========================================================

    final Audio77190 audio;
    final ScrollView view;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    ScrollRunnable7(Audio77190 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() 
    {
        // trackInfoScrollY is read when run executes, not when the runnable is built.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
