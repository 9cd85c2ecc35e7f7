/*
 * Reads the playback position from the audio service and shows it on the seek bar and time label.
 * While the service is playing, it posts the activity's progressUpdater again after 1000 ms. With
 * no seek bar it asks the activity to refresh the bar instead, and with no service it does
 * nothing.
 */
package com.lanrera.fullmp3.tatadev;

final class ProgressUpdateTask10 implements Runnable {
   final Audio77084 activity;

   ProgressUpdateTask10(Audio77084 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int progress = this.activity.audioService.getPosition();
            // A position of -1 is still passed to the bar as -1, but the label shows 0:00 instead
            // of a formatted time.
            if(progress != -1) {
               this.activity.seekBar.setProgress(progress);
               this.activity.setCurrentTime(TimeFormatter.format(progress));
            } else {
               this.activity.seekBar.setProgress(progress);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            this.activity.refreshSeekBar();
         }
      }

   }
}
