package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

// Referenced classes of package com.lanrera.fullmp3.tatadev:
//            Audio77123

final class ConfirmCloseListenerV2 implements android.content.DialogInterface.OnClickListener
{

    ConfirmCloseListenerV2(Audio77123 owner)
    {
        player = owner;
    }

    /**
     * Any button clears showingTrackInfo, and the button index (which) is ignored.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        player.showingTrackInfo = false;
    }

    final Audio77123 player;
}
