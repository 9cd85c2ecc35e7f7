/*
 * Clears showingTrackInfo on any dialog button click, whatever the value of which, matching the
 * cancel listener.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final PlayerActivity player;
    DismissClickListener(final PlayerActivity activity)
    {
        player = activity;        
    }

       @Override
       public final void onClick(DialogInterface dialog, int which)
    {
        player.showingTrackInfo = false;
    }
}
