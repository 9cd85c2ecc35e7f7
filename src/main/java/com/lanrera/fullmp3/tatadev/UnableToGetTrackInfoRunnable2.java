/*
 * Removes dialog 3 from Audio77099, then shows the unable_to_get_track_info string in a toast,
 * with the player serving as the Context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {

    final Audio77099 player;

    UnableToGetTrackInfoRunnable2(Audio77099 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is removed before the toast; duration is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
