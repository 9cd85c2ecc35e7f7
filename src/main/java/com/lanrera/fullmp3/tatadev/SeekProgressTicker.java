/*
 * Copies the player position into the seek bar and time label, and while playback runs posts the
 * activity's progressTicker on the seek bar one second later, so the update repeats as long as
 * that field refers to a ticker like this one.
 */
package com.lanrera.fullmp3.tatadev;

final class SeekProgressTicker implements Runnable {
    final Audio77117 activity;

    SeekProgressTicker(Audio77117 audio77117) {
        this.activity = audio77117;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.service != null && this.activity.seekBar != null) {
            int position = this.activity.service.getPosition();
            // A position of -1 still goes to the bar unchanged, but the label shows "0:00" instead
            // of a formatted -1.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                Audio77117.updateTimeLabel(this.activity, Audio77117.formatTime(position));
            } else {
                this.activity.seekBar.setProgress(position);
                Audio77117.updateTimeLabel(this.activity, "0:00");
            }
            // Keep ticking once a second while playback runs
            if (this.activity.service.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressTicker, 1000L);
            }
        } else if (this.activity.service != null) {
            Audio77117.updateControls();
        }
    }
}
