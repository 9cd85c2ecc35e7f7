/*
 * Copies the service position to the seek bar and the elapsed-time label. It reposts itself every
 * 1000 ms only while the service plays, so updates stop by themselves. It does nothing while no
 * service is set.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater173 implements Runnable {

    final Audio77173 activity;

    ProgressUpdater173(Audio77173 audio) {

        activity = audio;
    }

    @Override
    public final void run() {

        if (activity.service != null) {

            if (activity.seekBar != null) {
                int position = activity.service.getPosition();
                // A position of -1 shows 0:00 rather than a formatted time. Any other position is
                // formatted by access$3000.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime(Audio77173.access$3000(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setElapsedTime("0:00");
                }
                if (activity.service.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                Audio77173.access$3900();
            }
        }
    }
}
