package com.lanrera.fullmp3.tatadev;

import android.view.View;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class BlinkRunnable implements Runnable
{

    BlinkRunnable(Audio77123 owner)
    {
        player = owner;
    }

    /**
     * One blink step: it applies blinkVisible, then flips it. It does not repost itself, so repeats
     * depend on whoever schedules it.
     */
    public final void run()
    {
        if (player.currentTimeView != null)
        {
            // View.INVISIBLE keeps the view's space, so the layout doesn't shift while blinking.
            if (player.blinkVisible)
                player.currentTimeView.setVisibility(View.VISIBLE);
            else
                player.currentTimeView.setVisibility(View.INVISIBLE);
            boolean visible;
            if (!player.blinkVisible)
                visible = true;
            else
                visible = false;
            player.blinkVisible = visible;
        }
    }

    final Audio77123 player;
}
