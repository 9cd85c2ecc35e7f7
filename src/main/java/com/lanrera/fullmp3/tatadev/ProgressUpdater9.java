/*
 * Moves the seek bar and time text of Audio77178 to the audio service's position and reposts
 * activity.progressRunnable one second later while playing, so the loop ends once playback stops;
 * without a progress bar it syncs playback state instead.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater9 implements Runnable {

    final Audio77178 activity;

    ProgressUpdater9(Audio77178 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.progressBar != null) {
                int pos = activity.audioService.getPosition();

                // A position of -1 still goes to the bar, but the text shows 0:00 rather than a
                // formatted time.
                if (pos != -1) {
                    activity.progressBar.setProgress(pos);
                    Audio77178.setTimeText(activity, Audio77178.formatTime(pos));
                } else {
                    activity.progressBar.setProgress(pos);
                    Audio77178.setTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                Audio77178.syncPlaybackState();
            }
        }
    }
}
