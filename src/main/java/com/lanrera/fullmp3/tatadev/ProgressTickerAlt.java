/*
 * Each run shows the service's position on the Audio77076 seek bar and time label, and reschedules
 * itself after 1000 ms only while playing, so ticking ends when playback does.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressTickerAlt implements Runnable {

    final Audio77076 activity;

    ProgressTickerAlt(Audio77076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.service == null) {
            return;
        }
        if (activity.seekBar != null) {
            int currentPosition = activity.service.getPosition();
            // For -1 the bar still receives the raw value, while the label is fixed at 0:00
            // instead of a formatted time.
            if (currentPosition != -1) {
                activity.seekBar.setProgress(currentPosition);
                String currentTime = Audio77076.formatTime(currentPosition);
                Audio77076.setTimeText(activity, currentTime);
            } else {
                activity.seekBar.setProgress(currentPosition);
                Audio77076.setTimeText(activity, "0:00");
            }
            if (!activity.service.isPlaying()) {
                return;
            }
            activity.seekBar.postDelayed(activity.progressTicker, 1000L);
        } else {
            Audio77076.refreshState();
        }
    }
}
