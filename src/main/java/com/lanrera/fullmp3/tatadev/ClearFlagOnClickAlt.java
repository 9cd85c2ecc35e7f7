/*
 * Resets the showing-track-info flag on any button press in the track-info dialog.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class ClearFlagOnClickAlt implements DialogInterface.OnClickListener {
    final Audio77170 player;

    ClearFlagOnClickAlt(Audio77170 audio) {
        this.player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The button index is ignored, so every button closes the info state the same way.
        this.player.showingTrackInfo = false;
    }
}
