/*
 * Copies the player position into the seek bar and current-time text. It reposts itself every
 * second while playing, so updates stop on their own once playback ends.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable6 implements Runnable {

    final Audio77141 activity;

    ProgressUpdateRunnable6(Audio77141 audio77141) {
        activity = audio77141;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();

                // -1 means no position is available yet
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    String s = Audio77141.formatTime(i);

                    Audio77141.setCurrentTimeText(activity, s);
                } else {
                    // The -1 position goes to setProgress unchanged, while the text reads 0:00.
                    activity.seekBar.setProgress(i);
                    Audio77141.setCurrentTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the activity's playback UI is refreshed instead and no
                // repost is scheduled.
                Audio77141.refreshPlaybackUi();
            }
        }
    }
}
