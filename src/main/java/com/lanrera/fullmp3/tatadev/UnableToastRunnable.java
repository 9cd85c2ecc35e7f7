/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * activity as context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {

    private final Audio77181 player;

    UnableToastRunnable(Audio77181 playerActivity) {
        player = playerActivity;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
