/*
 * Writes the player position into the progress bar and time text, and reposts
 * activity.progressRunnable after 1000 ms while the service is playing, so updates stop once
 * playback does.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable18 implements Runnable {
    final Audio77067 activity;
    ProgressUpdateRunnable18(Audio77067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.service != null) {
            if (activity.progressBar != null)
            {
            int offset = activity.service.getPosition();
            // A position of -1 still goes to setProgress unchanged, while the text shows 0:00
            // instead of a formatted time.
            if (offset != -1) {
                activity.progressBar.setProgress(offset);
                String time = Audio77067.access$3000(offset);
                Audio77067.access$5600(activity, time);
            } else {
                activity.progressBar.setProgress(offset);
                Audio77067.access$5600(activity, "0:00");
            }
            
            if (activity.service.isPlaying()) {
                activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            }
            } else {
                // Without a progress bar nothing is reposted; access$3900 is called instead.
                Audio77067.access$3900();
            }
        }
    }
}
