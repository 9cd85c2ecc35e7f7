/*
 * Copies the audio service's position into Audio77164's seek bar and time text, then reposts
 * activity.positionUpdater one second later while the service keeps playing. Once playback stops,
 * nothing more is posted.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdater7 implements Runnable {

    ProgressUpdater7(Audio77164 a) {
        activity = a;
    }

    @Override
    public final void run() {
        // With a service but no seek bar, access$3900 runs instead; with no service nothing
        // happens.
        if(activity.audioService != null)
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of being formatted, though the bar still
                // receives -1.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    Audio77164.access$5600(activity, Audio77164.access$3000(position));
                } else {
                    activity.seekBar.setProgress(position);
                    Audio77164.access$5600(activity, "0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
                Audio77164.access$3900();
    }

    final com.lanrera.fullmp3.tatadev.Audio77164 activity;
}
