/*
 * Removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ErrorToastRunnable4 implements Runnable {
    final PlayerActivity player;

    ErrorToastRunnable4(PlayerActivity activity) {
        player = activity;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
