package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable22 implements Runnable {
    final Audio77085 activity;

    ProgressUpdateRunnable22(Audio77085 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int pos = this.activity.audioService.getPosition();
            // A position of -1 means none is known, so the label shows 0:00.
            if (pos != -1) {
                this.activity.seekBar.setProgress(pos);
                Audio77085.access$5600(this.activity, Audio77085.access$3000(pos));
            } else {
                this.activity.seekBar.setProgress(pos);
                Audio77085.access$5600(this.activity, "0:00");
            }
            // Reposts itself every 1000 ms while playing. Once playback stops, the loop ends until
            // it is posted again.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                return;
            }
            return;
        }
        // Without a seek bar, access$3900 is called instead of updating.
        Audio77085.access$3900();
    }
}
