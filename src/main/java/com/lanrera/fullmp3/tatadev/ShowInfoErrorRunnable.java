package com.lanrera.fullmp3.tatadev;

import android.widget.Toast;

final class ShowInfoErrorRunnable implements Runnable {
    final Audio77169 player;

    ShowInfoErrorRunnable(Audio77169 audio) {
        this.player = audio;
    }

    /**
     * Closes dialog 3 first, then shows a long toast (duration is Toast.LENGTH_LONG).
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
