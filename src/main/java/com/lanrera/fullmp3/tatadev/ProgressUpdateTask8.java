/*
 * Copies the playback service's position into Audio77177's seek bar and formatted time text, and
 * posts progressUpdater again one second later while the service reports playing. When the seek
 * bar is null, it calls refreshSeekBar() instead, and when the service is null it does nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask8 implements Runnable {

    final Audio77177 activity;

    ProgressUpdateTask8(final Audio77177 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.audioService != null) {

            if (activity.seekBar != null) {

                int position = activity.audioService.getPosition();

                // A position of -1 is still passed to setProgress, but the text shows "0:00"
                // instead of a formatted time.
                if (position != -1) {

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));

                } else {

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    // The repeat ends on the first run where isPlaying() is false, so something
                    // else has to post progressUpdater again when playback resumes.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }

            } else {

                activity.refreshSeekBar();
            }
        }
    }
}
