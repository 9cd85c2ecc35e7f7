/*
 * Copies the service's playback position into the seek bar and the time label. While the service
 * is playing, it reposts the activity's seekBarUpdater one second later, so updates stop on their
 * own once playback stops.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable5 implements Runnable {
    
    final Audio77135 activity;
    
    ProgressUpdateRunnable5(Audio77135 context) {
        this.activity = context;
    }
    
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPosition = activity.audioService.getPosition();
                
                // A position of -1 is still passed to the seek bar unchanged, but the label shows
                // 0:00 instead of a formatted time.
                if (currentPosition == -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                } else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(Audio77135.formatTime(currentPosition));
                }
                
                boolean isPlaying = activity.audioService.isPlaying();
                if (isPlaying) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            } else {
                // Without a seek bar it only refreshes the play state and posts nothing.
                Audio77135.refreshPlayState();
            }
        }
    }
}
