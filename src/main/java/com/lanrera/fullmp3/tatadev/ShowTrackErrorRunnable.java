/*
 * Removes dialog 3 on Audio77122 and shows a toast with the unable_to_get_track_info text. The
 * duration argument 1 is the value of Toast.LENGTH_LONG.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77122

final class ShowTrackErrorRunnable implements Runnable
{

    ShowTrackErrorRunnable(Audio77122 audio77122)
    {
        player = audio77122;
    }

    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio77122 player;
}
