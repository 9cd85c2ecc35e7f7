/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched, with Audio77151 as the Context.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class Audio77151TrackInfoErrorTask implements Runnable {
    final Audio77151 player;

    Audio77151TrackInfoErrorTask(Audio77151 player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
