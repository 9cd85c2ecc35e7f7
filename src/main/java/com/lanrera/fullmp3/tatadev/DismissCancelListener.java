/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, as the click listener
 * does for button presses.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    final PlayerActivity player;
    
    DismissCancelListener(final PlayerActivity activity)
    {
        player = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        player.showingTrackInfo = false;
    }
}
