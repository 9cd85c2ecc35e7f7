/*
 * Toggles a blinking view on each run: the current flag picks VISIBLE or INVISIBLE, then the flag
 * flips, so successive runs alternate. Nothing happens while blinkView is null.
 */
package com.lanrera.fullmp3.tatadev;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

    private final Audio77181 player;

    BlinkRunnable17(Audio77181 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.blinkView != null) {
            if (player.blinkVisible == true) {
                player.blinkView.setVisibility(View.VISIBLE);
            } else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}
