/*
 * Sets Audio77099's showingTrackInfo to false when the attached dialog is cancelled; nothing else
 * is touched.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearPlayingFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio77099 player;

    ClearPlayingFlagOnCancelListener(Audio77099 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
