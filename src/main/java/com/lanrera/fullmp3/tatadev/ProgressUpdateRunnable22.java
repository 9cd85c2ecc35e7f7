/*
 * Pushes the service position into the seek bar and time text, then reposts progressRunnable after
 * 1000 ms while the service is playing, so updates stop once playback does.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable22 implements Runnable {
    final Audio77086 activity;

    ProgressUpdateRunnable22(Audio77086 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // No service means no update and no repost.
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int pos = this.activity.audioService.getPosition();
            // A position of -1 still goes into the seek bar, but the text shows 0:00.
            if (pos != -1) {
                this.activity.seekBar.setProgress(pos);
                this.activity.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                this.activity.seekBar.setProgress(pos);
                this.activity.setCurrentTimeText("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                return;
            }
            return;
        }
        // Without a seek bar, updateSeekBar looks it up again.
        this.activity.updateSeekBar();
    }
}
