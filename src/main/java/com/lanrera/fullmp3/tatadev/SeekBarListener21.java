/*
 * Reacts only to user drags of the seek bar of Audio77068: seeks when canSeek allows, and updates
 * the time text even when it does not.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class SeekBarListener21 implements SeekBar.OnSeekBarChangeListener {
   final Audio77068 audio;

   SeekBarListener21(Audio77068 activity) {
      this.audio = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set by code arrives with fromUser false and is ignored, as is any drag without a
      // playback service.
      if(fromUser && this.audio.playbackService != null) {
         if(this.audio.canSeek()) {
            this.audio.playbackService.seekTo(progress);
         }

         Audio77068.setTimeText(this.audio, Audio77068.formatTime(progress));
      }
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
