/*
 * Seek bar refresher: it reads the service position, shows it on the seek bar and as formatted
 * time, then reposts activity.progressUpdater after 1000 ms while playing, so the chain ends when
 * playback stops. Without a seek bar it calls updateSeekBar; without a service it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable23
        implements Runnable {

    final Audio77087 activity;

    ProgressUpdateRunnable23(Audio77087 a) {
        activity = a;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int it = activity.audioService.getPosition();

                // A position of -1 means none is known: the bar still receives -1 and the label
                // shows 0:00.
                if (it != -1) {
                    activity.seekBar.setProgress(it);
                    String timeStr = TimeFormatter.format(it);
                    activity.setCurrentTime(timeStr);
                }
                else {
                    activity.seekBar.setProgress(it);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    // schedule update again
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
            else {
                activity.updateSeekBar();
            }
        }
    }
}
