/*
 * Sets Audio77099's showingTrackInfo to false on any dialog button click, whatever the button
 * index passed in.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearPlayingFlagOnClickListener implements DialogInterface.OnClickListener {

    final Audio77099 player;

    ClearPlayingFlagOnClickListener(Audio77099 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.player.showingTrackInfo = false;
    }
}
