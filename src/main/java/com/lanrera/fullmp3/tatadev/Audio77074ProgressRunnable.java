/*
 * Copies the player's position into the seek bar and time label, then reposts itself every 1000 ms
 * while the player is playing. Once playback stops or pauses the loop ends, and it must be posted
 * again to resume.
 */
package com.lanrera.fullmp3.tatadev;

final class Audio77074ProgressRunnable implements Runnable {
   final Audio77074 activity;

   Audio77074ProgressRunnable(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.player != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.player.getPosition();
            // A position of -1 still goes to setProgress, which ProgressBar clamps to 0. The label
            // shows "0:00" instead of formatting -1.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               Audio77074.updateTimeText(this.activity, Audio77074.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               Audio77074.updateTimeText(this.activity, "0:00");
            }

            if(this.activity.player.isPlaying()) {
               // The runnable reposted is the one held in activity.progressRunnable, not
               // necessarily this instance.
               this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            }
         } else {
            // With no seek bar, only updateControls runs and nothing is rescheduled.
            Audio77074.updateControls();
         }
      }

   }
}
