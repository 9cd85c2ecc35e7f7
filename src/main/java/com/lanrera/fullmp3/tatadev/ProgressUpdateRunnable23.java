package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable23
        implements Runnable {

    final Audio77088 activity;

    ProgressUpdateRunnable23(Audio77088 a) {
        activity = a;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int it = activity.audioService.getPosition();

                // -1 means no position. The bar still receives it, and the label shows 0:00
                // instead of a formatted time.
                if (it != -1) {
                    activity.seekBar.setProgress(it);
                    String timeStr = Audio77088.formatTime(it);
                    Audio77088.applyCurrentTime(activity, timeStr);
                }
                else {
                    activity.seekBar.setProgress(it);
                    Audio77088.applyCurrentTime(activity, "0:00");
                }

                // Reposts itself every 1000 ms only while playing. Once playback stops or pauses,
                // the loop ends until it is posted again.
                if (activity.audioService.isPlaying()) {
                    // schedule update again
                    activity.seekBar.postDelayed(activity.updateProgressTask, 1000L);
                }
            }
            else {
                // With no seek bar yet, the playback state is refreshed instead.
                Audio77088.refreshPlaybackState();
            }
        }
    }
}
