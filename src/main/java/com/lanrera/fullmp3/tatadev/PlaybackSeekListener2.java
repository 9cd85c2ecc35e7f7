/*
 * Acts on seek bar changes only when the user made them and the audio service is bound. The
 * service seeks only while it is playing this playlist, but the time label is updated either way.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class PlaybackSeekListener2 implements SeekBar.OnSeekBarChangeListener {
   final Audio77083 activity;

   PlaybackSeekListener2(Audio77083 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingThisPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         // The raw progress value is formatted as the label text, so bar units and service
         // position units must agree.
         Audio77083.showCurrentTime(this.activity, Audio77083.formatTime(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
