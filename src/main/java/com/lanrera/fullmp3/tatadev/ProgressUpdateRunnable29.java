/*
 * Copies the service's playback position into the seek bar and time text. While playback runs it
 * reposts activity.seekUpdater after one second, so updates repeat until playback stops. Without a
 * service it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable29 implements Runnable {
    final Audio77101 activity;


    ProgressUpdateRunnable29(Audio77101 audio) {
        activity = audio;
    }




    public final void run() {
        if(activity.audioService == null) {
            return;
        }
        if(activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to setProgress, but the time text shows "0:00".
            if(position != -1) {
                activity.seekBar.setProgress(position);
                Audio77101.setCurrentTimeText(activity, Audio77101.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                Audio77101.setCurrentTimeText(activity, "0:00");
            }
            // Keep updating once per second while playback runs
            if(activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        } else {
            Audio77101.updateSeekBarState();
        }
    }
}
