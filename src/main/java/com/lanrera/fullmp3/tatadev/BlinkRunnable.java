package com.lanrera.fullmp3.tatadev;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class BlinkRunnable implements Runnable
{

    BlinkRunnable(Audio77123 audio77123)
    {
        player = audio77123;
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
            Audio77123 audio77123 = player;
            boolean flag;
            if (!player.pendingDialog)
                flag = true;
            else
                flag = false;
            audio77123.pendingDialog = flag;
        }
    }

    final Audio77123 player;
}
