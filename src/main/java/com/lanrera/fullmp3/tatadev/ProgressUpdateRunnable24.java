/*
 * Copies the playback position into the seek bar and the time label of Audio77092. While the
 * service is playing, it posts activity.progressTicker on the seek bar again after 1000 ms. When
 * playback stops, that repost stops with it. A position of -1 is still passed to setProgress, but
 * the label shows "0:00".
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable24 implements Runnable {
    final Audio77092 activity;

    ProgressUpdateRunnable24(Audio77092 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null) {
            if(activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressTicker, 1000L);
            } else {
                // Without a seek bar, no tick is reposted and updateSeekBar is called instead.
                activity.updateSeekBar();
            }
        }
    }
}
