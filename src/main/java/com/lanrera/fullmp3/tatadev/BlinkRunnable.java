package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class BlinkRunnable implements Runnable
{

    BlinkRunnable(Audio77123 owner)
    {
        player = owner;
    }

    /**
     * One blink step: it applies blinkOn, then flips it. It does not repost itself, so repeats
     * depend on whoever schedules it.
     */
    public final void run()
    {
        if (player.currentTimeView != null)
        {
            // INVISIBLE (4) keeps the view's space, so the layout doesn't shift while blinking.
            if (player.pendingDialog)
                player.currentTimeView.setVisibility(0);
            else
                player.currentTimeView.setVisibility(4);
            boolean visible;
            if (!player.pendingDialog)
                visible = true;
            else
                visible = false;
            player.pendingDialog = visible;
        }
    }

    final Audio77123 player;
}
