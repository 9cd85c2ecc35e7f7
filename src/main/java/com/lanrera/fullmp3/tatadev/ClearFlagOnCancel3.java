/*
 * Marks the track-info dialog as closed when it is cancelled, so the player does not show it again
 * later.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnCancel3 implements DialogInterface.OnCancelListener {
    final Audio77169 player;

    ClearFlagOnCancel3(Audio77169 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Only the flag changes; the dialog itself is not removed here.
        this.player.showingTrackInfo = false;
    }
}
