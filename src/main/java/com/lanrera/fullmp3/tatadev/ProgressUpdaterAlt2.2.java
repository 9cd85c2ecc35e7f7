/*
 * Keeps the Audio77073 progress bar and position label in step with the playback service. It
 * reposts activity.progressUpdater after 1000 ms while the service reports playing, so the updates
 * stop on their own once playback ends. With no progress bar it calls refreshControls, and with no
 * service it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdaterAlt2 implements Runnable {
    final Audio77073 activity;

    ProgressUpdaterAlt2(final Audio77073 a) {
        this.activity = a;
    }

    public void run() {
        if (this.activity.playbackService != null) {
            if (this.activity.progressBar != null) {
                final int pos = this.activity.playbackService.getPosition();
                // Any position other than -1 is formatted with Audio77073.formatTime.
                if (pos != -1) {
                    // got a valid time
                    this.activity.progressBar.setProgress(pos);
                    this.activity.setPositionText(Audio77073.formatTime(pos));
                } else {
                    // got a -1, this means playback finished
                    this.activity.progressBar.setProgress(pos);
                    this.activity.setPositionText("0:00");
                }

                // Rescheduling goes through progressBar.postDelayed, so it depends on the bar
                // being attached to run again.
                if (this.activity.playbackService.isPlaying()) {
                    // still playing, update again in a second
                    this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // With the service present but no bar, the controls are refreshed instead and no
                // further update is queued.
                this.activity.refreshControls();
            }
        }
    }
}
