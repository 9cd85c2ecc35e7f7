/*
 * Refreshes the seek bar and elapsed-time label from the player position. While the player is
 * playing it posts seekUpdateRunnable again after 1000 ms, so updates continue once a second until
 * playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater12 implements Runnable {
    final Audio77071 activity;

    ProgressUpdater12(Audio77071 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
                }
            } else {
                activity.updateSeekBar();
            }
        }
    }
}
