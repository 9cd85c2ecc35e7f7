/*
 * Each run toggles blinkView between visible (0) and invisible (4) and then flips blinkShow; with
 * no view set, the flag stays unchanged.
 */
package com.lanrera.fullmp3.tatadev;

final class BlinkRunnable implements Runnable {
    final Audio77091 audio;

    BlinkRunnable(Audio77091 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.audio.blinkView != null) {
            if (this.audio.blinkShow) {
                this.audio.blinkView.setVisibility(0);
            } else {
                this.audio.blinkView.setVisibility(4);
            }
            this.audio.blinkShow = this.audio.blinkShow ? false : true;
        }
    }
}
