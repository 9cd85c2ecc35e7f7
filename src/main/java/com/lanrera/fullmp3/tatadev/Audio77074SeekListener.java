/*
 * Passes only user-initiated seek bar moves to the player. Progress set from code, such as the
 * periodic position updates, arrives with fromUser false and is skipped.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class Audio77074SeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio77074 activity;

   Audio77074SeekListener(Audio77074 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.player != null) {
         // The time label is updated even when canSeek refuses, so it tracks the thumb rather than
         // the player.
         if(this.activity.canSeek()) {
            this.activity.player.seekTo(progress);
         }

         Audio77074.updateTimeText(this.activity, Audio77074.formatTime(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
