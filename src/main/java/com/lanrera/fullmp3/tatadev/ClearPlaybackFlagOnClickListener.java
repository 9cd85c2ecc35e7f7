/*
 * Sets Audio77100's showingTrackInfo to false whenever a dialog button is clicked, whichever
 * button index arrives.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearPlaybackFlagOnClickListener implements DialogInterface.OnClickListener {

    final Audio77100 player;

    ClearPlaybackFlagOnClickListener(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.showingTrackInfo = false;
    }
}
