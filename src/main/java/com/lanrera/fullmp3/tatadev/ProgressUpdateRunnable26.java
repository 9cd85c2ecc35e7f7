/*
 * Updates the seek bar's progress and the text passed to access$5600 from the service's position.
 * While playback continues, it reschedules the activity's positionUpdater every 1000 ms.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable26 implements Runnable {
    final Audio77095 activity;

    ProgressUpdateRunnable26(final Audio77095 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the text becomes "0:00"
                // instead of a formatted value.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    Audio77095.access$5600(this.activity, Audio77095.access$3000(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    Audio77095.access$5600(this.activity, "0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // The repost happens only while playing, so the loop stops on its own once
                    // playback stops.
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
                }
            } else {
                // With the service bound but no seek bar, access$3900 runs instead and nothing is
                // rescheduled.
                Audio77095.access$3900();
            }
        }
    }
}
