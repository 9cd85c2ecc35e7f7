/*
 * Sets the seek bar and time label from the player's position, and while playing reposts itself on
 * the seek bar every 1000 ms. A position of -1 shows "0:00", and without a seek bar it calls
 * refreshProgress.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable13 implements Runnable {

    ProgressUpdateRunnable13(Audio77180 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    Audio77180.setTimeLabel(activity, Audio77180.formatTime(i));
                } else {
                    // setProgress(-1) is still applied, and ProgressBar clamps it to 0.
                    activity.seekBar.setProgress(i);
                    Audio77180.setTimeLabel(activity, "0:00");
                }
                // Once playback stops no repost is made, so the loop ends until something posts it
                // again.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            } else {
                Audio77180.refreshProgress();
            }
    }

    final Audio77180 activity;

}
