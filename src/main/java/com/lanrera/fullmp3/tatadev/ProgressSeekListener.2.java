/*
 * Seeks the playback service when the user drags the seek bar of an Audio77063 activity, and
 * updates the time text to match.
 */
package com.lanrera.fullmp3.tatadev;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
{
   ProgressSeekListener( final Audio77063 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged( final SeekBar seekBar, final int progress, final boolean fromUser )
   {
      // Progress set from code arrives with fromUser false and is ignored, so setProgress calls
      // never cause a seek.
      if ( fromUser )
      {
         if ( this.activity.audioService != null )
         {
            if ( this.activity.isPlayingPlaylist() )
               this.activity.audioService.seekTo( progress );

            Audio77063.setCurrentTime( this.activity, Audio77063.formatTime( progress ) );
         }
      }
   }

   @Override
   public final void onStartTrackingTouch( final SeekBar seekBar )
   {
   }

   @Override
   public final void onStopTrackingTouch( final SeekBar seekBar )
   {
   }

   final Audio77063 activity;
}
