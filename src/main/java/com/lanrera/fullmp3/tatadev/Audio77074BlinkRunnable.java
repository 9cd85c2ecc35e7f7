/*
 * Each run flips blinkView between visible and invisible and records the next state in
 * blinkVisible. It does not repost itself, so repeated blinking needs repeated posts.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074BlinkRunnable implements Runnable {
    final Audio77074 activity;

    Audio77074BlinkRunnable(Audio77074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                // 0 is View.VISIBLE; 4 is View.INVISIBLE, which hides the view but keeps its
                // layout space.
                this.activity.blinkView.setVisibility(0);
            } else {
                this.activity.blinkView.setVisibility(4);
            }

            this.activity.blinkVisible = !this.activity.blinkVisible;
        }

    }
}
