/*
 * Sets the progress bar and time text of Audio77069 from the playback position, and posts
 * progressRunnable again after 1000 ms while playback runs.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateRunnable19 implements Runnable {
   final Audio77069 audio;

   ProgressUpdateRunnable19(Audio77069 activity) {
      this.audio = activity;
   }

   public final void run() {
      // With no playback service nothing happens and nothing is rescheduled.
      if(this.audio.playbackService != null) {
         if(this.audio.progressBar != null) {
            int position = this.audio.playbackService.getPosition();
            // A position of -1 still goes to setProgress, but the text shows "0:00" instead of a
            // formatted time.
            if(position != -1) {
               this.audio.progressBar.setProgress(position);
               Audio77069.setTimeText(this.audio, Audio77069.formatTime(position));
            } else {
               this.audio.progressBar.setProgress(position);
               Audio77069.setTimeText(this.audio, "0:00");
            }

            // Keep updating once per second while playback runs
            if(this.audio.playbackService.isPlaying()) {
               this.audio.progressBar.postDelayed(this.audio.progressRunnable, 1000L);
            }
         } else {
            // Without a progress bar the views are refreshed instead and no repost is made.
            Audio77069.refreshViews();
         }
      }

   }
}
