/*
 * Dialog click listener that clears showingTrackInfo on Audio77151 whichever button was pressed,
 * since which is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class Audio77151ResetOnClick implements DialogInterface.OnClickListener {
    final Audio77151 player;

    Audio77151ResetOnClick(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
