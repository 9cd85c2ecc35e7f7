/*
 * Sets Audio77100's showingTrackInfo to false when the attached dialog is cancelled; the dialog
 * itself is left alone.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearPlaybackFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio77100 player;

    ClearPlaybackFlagOnCancelListener(Audio77100 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
