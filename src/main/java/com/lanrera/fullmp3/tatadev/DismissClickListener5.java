/*
 * Any button click on the attached dialog clears the showingTrackInfo flag of the Audio77180
 * activity; which button was pressed is ignored.
 */
package com.lanrera.fullmp3.tatadev;

import android.content.DialogInterface;

final class DismissClickListener5 implements DialogInterface.OnClickListener {

    private final Audio77180 player;

    DismissClickListener5(Audio77180 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}
