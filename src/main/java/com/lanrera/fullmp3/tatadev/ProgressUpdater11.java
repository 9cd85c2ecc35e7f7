/*
 * Copies the service's playback position into the seek bar and the current-time text, and while
 * playing reposts the activity's progressRunnable on the seek bar every second, so the updates
 * stop once playback stops. With no seek bar yet it calls updateSeekBar instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater11 implements Runnable {
    final Audio77061 activity;

    ProgressUpdater11(final Audio77061 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the time text shows "0:00"
                // instead of a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                activity.updateSeekBar();
            }
        }
    }
}
