/*
 * Dialog cancel listener that clears showingTrackInfo on Audio77151, so a cancelled dialog no
 * longer counts as showing track info.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77151ResetOnCancel implements DialogInterface.OnCancelListener {
    final Audio77151 player;

    Audio77151ResetOnCancel(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}
