/*
 * Updates the seek bar and the current-time text from the service position in milliseconds. It
 * reposts positionUpdater every 1000 ms while the service is playing. With no seek bar it
 * refreshes the track display instead. With no service it does nothing and schedules nothing.
 */
package com.lanrera.fullmp3.tatadev;

/**
 * Runnable that updates the SeekBar progress.
 */
final class ProgressUpdater17 implements Runnable {
    final Audio77104 activity;

    ProgressUpdater17(Audio77104 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.audioService == null) return;

        if (activity.seekBar != null) {
            int position_msec = activity.audioService.getPosition();

            // -1 means no position: the bar still receives -1, but the text shows 0:00.
            if (position_msec != -1) {
                activity.seekBar.setProgress(position_msec);
                Audio77104.setCurrentTime(activity, Audio77104.formatTime(position_msec));
            } else {
                // No position available
                activity.seekBar.setProgress(position_msec);
                Audio77104.setCurrentTime(activity, "0:00");
            }

            // Repeat interval: 1 sec
            if (activity.audioService.isPlaying()) {
                // Once playback is not active no repost happens, so updates resume only when
                // positionUpdater is posted again from elsewhere.
                activity.seekBar.postDelayed(activity.positionUpdater, 1000);
            }
        } else {
            Audio77104.refreshTrackDisplay();
        }
    }
}
