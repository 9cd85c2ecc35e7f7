/*
 * Removes dialog 3 on Audio77123, then shows a long toast with the unable_to_get_track_info text.
 * Removing the dialog first means the message does not appear under it.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class ShowTrackErrorRunnableV2 implements Runnable
{

    ShowTrackErrorRunnableV2(Audio77123 owner)
    {
        player = owner;
    }

    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio77123 player;
}
